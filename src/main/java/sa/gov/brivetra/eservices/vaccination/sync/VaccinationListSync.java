/*
 * Downloads vaccinations changed since the given date and inserts each one locally; a null result
 * leaves the store untouched. No existence or timestamp check is made first.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import android.content.Context;

import java.util.List;

import sa.gov.brivetra.eservices.vaccination.model.VaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.webservice.VaccinationListService;

class VaccinationListSync implements Sync {
    @Override
    public void sync(Context context, String lastDownLoadDate) throws Exception {
        VaccinationListService vaccinationService = new VaccinationListService(lastDownLoadDate);
        List<VaccinationInfo> vaccinations = (List<VaccinationInfo>) vaccinationService.call();
        if (vaccinations != null)
            for (VaccinationInfo vaccination : vaccinations) {
                vaccination.insert(context);
            }
    }
}
