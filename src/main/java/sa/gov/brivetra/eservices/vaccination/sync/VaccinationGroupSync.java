/*
 * Downloads vaccination groups changed since the given date and inserts each one locally; a null
 * result leaves the store untouched. No existence or timestamp check is made, unlike in the child
 * sync steps.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import android.content.Context;

import java.util.List;

import sa.gov.brivetra.eservices.vaccination.model.VaccinationGroupInfo;
import sa.gov.brivetra.eservices.vaccination.webservice.VaccinationGroupService;

class VaccinationGroupSync implements Sync {
    @Override
    public void sync(Context context, String lastDownloadDate) throws Exception {
        VaccinationGroupService vaccinationGroupService = new VaccinationGroupService(lastDownloadDate);
        List<VaccinationGroupInfo> vaccinationGroups = (List<VaccinationGroupInfo>) vaccinationGroupService.call();
        if (vaccinationGroups != null)
            for (VaccinationGroupInfo vaccinationGroup : vaccinationGroups) {
                vaccinationGroup.insert(context);
            }
    }
}
