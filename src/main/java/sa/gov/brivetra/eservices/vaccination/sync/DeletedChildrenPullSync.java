/*
 * Fetches the ids of the stored user's children deleted on the server since the given date and
 * deletes each one locally through ChildInfo.delete. Nothing happens when no settings are stored
 * or when the service returns null.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import android.content.Context;

import java.util.List;

import sa.gov.brivetra.eservices.vaccination.dao.VaccinationAppSettings;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;
import sa.gov.brivetra.eservices.vaccination.model.DeletedChildDTO;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.webservice.children.DeletedChildrenListService;

class DeletedChildrenPullSync implements Sync {
    @Override
    public void sync(Context context, String lastUpdateDate) throws Exception {
        VaccinationAppSettingsInfo vaccinationAppSettings = VaccinationAppSettings.getInstance(context).get();
        if (vaccinationAppSettings != null) {
            int userId = vaccinationAppSettings.getUser().getId();
            DeletedChildrenListService deletedChildService = new DeletedChildrenListService(userId, lastUpdateDate);
            List<DeletedChildDTO> deletedChilds = (List<DeletedChildDTO>) deletedChildService.call();
            if (deletedChilds != null) {
                for (DeletedChildDTO serverDeletedChildsDTO : deletedChilds) {
                    // No local existence check or pending-record check is made before deleting.
                    int childId = serverDeletedChildsDTO.getChildId();
                    ChildInfo.delete(context, childId);
                }
            }
        }
    }
}
