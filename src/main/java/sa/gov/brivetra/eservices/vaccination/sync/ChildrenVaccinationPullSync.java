/*
 * Pulls vaccination entries changed since the given date for the stored user and merges them into
 * local rows keyed by child id and joining id. Entries for children not stored locally are
 * skipped, and unknown pairs are inserted. Existing rows are updated by one of two rules,
 * depending on whether the child carries a ServerCreate record. Children handled by the
 * ServerCreate rule have their children-table records removed after the loop.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.dao.Children;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationAppSettings;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.webservice.children.UserChildVaccinationService;

class ChildrenVaccinationPullSync implements Sync {
    @Override
    public void sync(Context context, String lastUpdateDate) throws Exception {
        VaccinationAppSettingsInfo vaccinationAppSettings = VaccinationAppSettings.getInstance(context).get();
        if (vaccinationAppSettings != null) {
            int userId = vaccinationAppSettings.getUser().getId();
            UserChildVaccinationService userChildVaccinationService = new UserChildVaccinationService(userId, lastUpdateDate);
            List<ChildVaccinationInfo> userChildVaccinations = (List<ChildVaccinationInfo>) userChildVaccinationService.call();
            // Collects the children updated under the ServerCreate rule; the linked set keeps each
            // id once even when a child has many entries.
            Set<Integer> childSet = new LinkedHashSet<>();
            if (userChildVaccinations != null) {
                for (ChildVaccinationInfo serverChildVaccination : userChildVaccinations) {
                    if (ChildInfo.isExist(context, serverChildVaccination.getChildId())) {
                        ChildVaccinationInfo localChildVaccination=ChildVaccinationInfo.getByChildIdAndJoiningId(context, serverChildVaccination.getChildId(), serverChildVaccination.getJoiningId());
                        if (localChildVaccination == null) {
                            serverChildVaccination.insert(context);
                        } else {
                            int childId = serverChildVaccination.getChildId();
                            // A ServerCreate record means this device pushed the child in its last
                            // push. Only the server's timestamp and due date are taken, leaving
                            // the local status and actual date as they are, and the row is saved
                            // with updateWithNoTREdit.
                            if (TRManager.isExist(context, String.valueOf(childId), Children.TableName, TRManager.OpCode.ServerCreate)) {
                                childSet.add(serverChildVaccination.getChildId());
                                localChildVaccination.setUpdatedDateTime(serverChildVaccination.getUpdatedDateTime());
                                localChildVaccination.setVaccinationDuoDate(serverChildVaccination.getVaccinationDuoDate());
                                localChildVaccination.updateWithNoTREdit(context);
                            } else {
                                // Otherwise the server entry wins only when strictly newer; equal
                                // timestamps keep the local row.
                                if (localChildVaccination.getUpdatedDateTime().before(serverChildVaccination.getUpdatedDateTime())) {
                                    localChildVaccination.setVaccinationStatus(serverChildVaccination.getVaccinationStatus());
                                    localChildVaccination.setUpdatedDateTime(serverChildVaccination.getUpdatedDateTime());
                                    localChildVaccination.setVaccinationActualDate(serverChildVaccination.getVaccinationActualDate());
                                    localChildVaccination.setVaccinationDuoDate(serverChildVaccination.getVaccinationDuoDate());
                                    localChildVaccination.update(context);
                                }
                            }
                        }
                    }
                }

                // Runs after the loop so every entry of a child is reconciled before its records
                // go. Removing them drops the ServerCreate marker, so later pulls for that child
                // use the timestamp rule.
                for (int id : childSet) {
                    TRManager.delete(context, String.valueOf(id), Children.TableName);
                }
            }
        }
    }
}
