/*
 * Pulls the user's children changed since the given date from the server and merges each one into
 * the local store. For each server child it checks whether the child exists locally and which
 * pending transaction records the child has in the children table. It then picks one action:
 * insert, overwrite, apply the server copy only if newer, or copy just the timestamp. A clash with
 * another local child's name is settled by comparing update timestamps. A child whose birth date
 * changes loses its local vaccination rows. No work is done when no settings are stored.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import android.content.Context;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TransactionRecord;
import sa.gov.brivetra.eservices.vaccination.dao.Children;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationAppSettings;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.webservice.children.ChildrenListService;

class ChildrenPullSync implements Sync {
    /**
     * Returns -1 as a sentinel when no settings are stored, which sync treats as a reason to do
     * nothing.
     */
    private int getUserId(Context context) throws Exception {
        VaccinationAppSettingsInfo vaccinationAppSettings = VaccinationAppSettings.getInstance(context).get();
        return vaccinationAppSettings == null ? -1 : vaccinationAppSettings.getUser().getId();
    }

    @Override
    public void sync(Context context, String lastDownloadDate) throws Exception {
        int userId = getUserId(context);
        if (userId != -1) {
            ChildrenListService childrenListService = new ChildrenListService(userId, lastDownloadDate);
            // The service result is cast unchecked; a null list means there is nothing to merge.
            List<ChildInfo> children = (List<ChildInfo>) childrenListService.call();
            if (children != null) {
                for (ChildInfo child : children) {
                    // For a child not known locally, the child is added only when it has no
                    // pending records under its child id, so a child with queued local work is not
                    // overwritten by the pull.
                    if (!ChildInfo.isExist(context, child.getId())) {
                        List<TransactionRecord> trList = TRManager.getAll(context, String.valueOf(child.getChildId())
                                , Children.TableName);
                        if (trList.size() == 0)
                           addNewChild(context, child);
                    }
                    else {
                        // For a known child, no pending records means the server copy is applied
                        // outright. An Update record means local edits exist, so the server copy
                        // wins only when newer. A ServerCreate record marks a child this device
                        // just pushed, so only the server's timestamp is taken over. Any other
                        // record kind leaves the child untouched.
                        List<TransactionRecord> trList = TRManager.getAll(context, String.valueOf(child.getChildId()),
                                Children.TableName);
                        if (trList.size() == 0)
                            updateChild(context, child);
                        else
                        if (TransactionRecord.isOpCodeExist(trList, TRManager.OpCode.Update.getValue()))
                            updateLocallyChangedChild(context, child);
                        else
                        if (TransactionRecord.isOpCodeExist(trList, TRManager.OpCode.ServerCreate.getValue())) {
                            ChildInfo localChild = ChildInfo.getById(context, child.getChildId());
                            localChild.setUpdatedDateTime(child.getUpdatedDateTime());
                            localChild.update(context, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts a new server child after checking for a local child with the same name, where a
     * negative child id marks that duplicate as locally added. When the server copy is strictly
     * newer, the duplicate is removed (delete for a locally added one, localDelete otherwise) and
     * the server child is inserted. With equal or older timestamps the duplicate is kept and
     * localDelete is called with the server child's id.
     */
    private void addNewChild(Context context, ChildInfo serverChild) throws ParseException {
        if (ChildInfo.isExist(context, serverChild.getChildName())) {
            ChildInfo duplicateChild = ChildInfo.getByChildName(context, serverChild.getChildName());
            boolean isLocallyAdded = duplicateChild.getChildId() < 0;
            if (!isLocallyAdded) {
                if (duplicateChild.getUpdatedDateTime().before(serverChild.getUpdatedDateTime())) {
                    ChildInfo.localDelete(context, duplicateChild.getChildId());
                    serverChild.insert(context);
                }
                else
                    ChildInfo.localDelete(context, serverChild.getChildId());
            } else {
                if (duplicateChild.getUpdatedDateTime().before(serverChild.getUpdatedDateTime())) {
                    ChildInfo.delete(context, duplicateChild.getChildId());
                    serverChild.insert(context);
                }
                else
                    ChildInfo.localDelete(context, serverChild.getChildId());
            }
        }
        else
            serverChild.insert(context);
    }

    /**
     * Applies a server child that has no pending local changes. A rename onto a name another local
     * child already holds goes to conflict resolution; anything else is copied straight over.
     */
    private void updateChild(Context context, ChildInfo serverChild) throws ParseException {
        ChildInfo localChild = ChildInfo.getById(context, serverChild.getChildId());
        // Because the names differ, the name lookup cannot match localChild itself, so a hit is
        // always a different child.
        if (!localChild.getChildName().equals(serverChild.getChildName()) &&
                ChildInfo.isExist(context, serverChild.getChildName())) {
            resolveChildNameConflict(context, serverChild, localChild);
        } else {
            directUpdateChild(context, localChild, serverChild);
        }
    }

    /**
     * Works like updateChild, but for a child with local edits. Without a name clash the server
     * copy is applied only when its timestamp is strictly later, so equal timestamps keep the
     * local edit.
     */
    private void updateLocallyChangedChild(Context context, ChildInfo serverChild) throws ParseException {
        ChildInfo localChild = ChildInfo.getById(context, serverChild.getChildId());
        if (!localChild.getChildName().equals(serverChild.getChildName()) &&
                ChildInfo.isExist(context, serverChild.getChildName())) {
            resolveChildNameConflict(context, serverChild, localChild);
        } else {
            if (localChild.getUpdatedDateTime().before(serverChild.getUpdatedDateTime())) {
                directUpdateChild(context, localChild, serverChild);
            }
        }
    }

    /**
     * Settles a rename that collides with another local child's name. If that other child is
     * strictly newer than the server copy, localChild is removed locally and the rename is
     * dropped. Otherwise, including equal timestamps, the other child is removed (delete when its
     * id is negative, localDelete otherwise) and the server fields are applied to localChild.
     */
    private void resolveChildNameConflict(Context context, ChildInfo serverChild, ChildInfo localChild) throws ParseException {
        ChildInfo duplicateChild = ChildInfo.getByChildName(context, serverChild.getChildName());
        boolean isLocallyAdded = duplicateChild.getChildId() < 0;
        if (duplicateChild.getUpdatedDateTime().after(serverChild.getUpdatedDateTime())) {
            ChildInfo.localDelete(context, localChild.getChildId());
        } else {
            if (isLocallyAdded) {
                ChildInfo.delete(context, duplicateChild.getChildId());
                directUpdateChild(context, localChild, serverChild);
            } else {
                ChildInfo.localDelete(context, duplicateChild.getChildId());
                directUpdateChild(context, localChild, serverChild);
            }
        }
    }

    /**
     * Copies name, gender, birth date and update time from the server child onto the local row.
     * When the birth date differs, the child's vaccination rows and its pending vaccination
     * records are removed first, so no queued vaccination change is left for rows that no longer
     * exist.
     */
    private void directUpdateChild(Context context, ChildInfo localChild, ChildInfo serverChild) throws ParseException {
        if (localChild.getBirthDate().compareTo(serverChild.getBirthDate()) != 0) {
            ChildVaccinationInfo.delete(context, localChild.getChildId());
            // Vaccination record keys have the form "joiningId,childId" (as parsed by the
            // committers in PushSync), and this pattern is built to select those ending in this
            // child's id.
            TransactionRecord.delete(context, "%," + localChild.getChildId(), ChildrenVaccination.TableName);
        }

        localChild.setChildName(serverChild.getChildName());
        localChild.setGender(serverChild.getGender());
        localChild.setBirthDate(serverChild.getBirthDate());
        localChild.setUpdatedDateTime(serverChild.getUpdatedDateTime());
        localChild.update(context, true);
    }
}
