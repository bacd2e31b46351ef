/*
 * Makes real service calls against the server that the Online rule provides and checks what call()
 * returns in each case. A list reply comes back as typed objects, and an empty list comes back as
 * null. A primitive reply comes back as a plain value, and a fault reply is thrown as a SoapFault.
 */
package sa.gov.brivetra.eservices.vaccination.commons.webservice;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.RobolectricTestRunner;

import sa.gov.brivetra.eservices.vaccination.Online;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationGroupInfo;
import sa.gov.brivetra.eservices.vaccination.webservice.*;
import sa.gov.brivetra.eservices.vaccination.webservice.children.SetChildVaccinationService;

@RunWith(RobolectricTestRunner.class)
public class SoapRequestTest {

    @Rule
    public final Online online = new Online();

    @SuppressWarnings("unchecked")
    @Test
    public void repliesReadAsListsOfObjectsAsPrimitivesOrThrowTheirFault() throws Exception {
        // From the first paging date the service returns every group, eight in all; the last one
        // is checked field by field.
        List<VaccinationGroupInfo> groups = (List<VaccinationGroupInfo>) new VaccinationGroupService(PagingService.FIRST_DATE).call();
        assertEquals(8, groups.size());
        VaccinationGroupInfo group = groups.get(7);
        assertEquals(8, group.getVaccinationGroupId());
        assertEquals("عمر 4 - 6 سنوات", group.getVaccinationGroupArabicName());
        assertEquals("4 - 6 years", group.getVaccinationGroupEnglishName());
        assertEquals(48, group.getMonthNumber());
        // an empty list comes back as none
        assertNull(new VaccinationGroupService("2030-01-01T00:00:00").call());

        String serverTime = (String) new GetServerDateTimeService().call();
        // The server's time is parsed with the services' date pattern and must be within five
        // seconds of this machine's clock.
        long skew = DateUtil.getDateFromString(serverTime, "yyyy-MM-dd'T'HH:mm:ss").getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(skew) < 5000);

        try {
            // With a null actual date, the server answers with a client fault that names the
            // missing parameter.
            new SetChildVaccinationService(1, 1, null).call();
            fail("a fault reply must throw");
        } catch (SoapFault fault) {
            // The fault's code and string are read straight from the SoapFault fields.
            assertEquals("soap:Client", fault.faultcode);
            assertEquals("Missing parameter VaccinationActualDate", fault.faultstring);
        }
    }
}
