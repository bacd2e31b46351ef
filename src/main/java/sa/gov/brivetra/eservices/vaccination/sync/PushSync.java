/*
 * Sends queued local changes, held as transaction records, to the server. Each record's table name
 * and op code pick a committer, which calls the matching web service and deletes the record only
 * when the call succeeds, so failed records remain for a later push. Child deletions are sent
 * first, then child insertions, then every record left in the store. push reports whether any
 * record was found. Inserting a child swaps its local id for the server id and leaves a
 * ServerCreate record that the pull steps read later.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TransactionRecord;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.dao.Children;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationAppSettings;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.webservice.UpdateVaccinationAppSettingsService;
import sa.gov.brivetra.eservices.vaccination.webservice.children.AddChildService;
import sa.gov.brivetra.eservices.vaccination.webservice.children.DeleteChildService;
import sa.gov.brivetra.eservices.vaccination.webservice.children.SetChildVaccinationService;
import sa.gov.brivetra.eservices.vaccination.webservice.children.UnsetChildVaccinationService;
import sa.gov.brivetra.eservices.vaccination.webservice.children.UpdateChildService;

class PushSync {
    /**
     * Shared with the inner committer classes, which use it for every lookup and record write.
     */
    Context _context;

    public PushSync(Context context) {
        _context = context;
    }

    /**
     * Returns true when any pass found at least one record, even if none of the service calls
     * succeeded.
     */
    public boolean push() throws Exception {
        boolean foundLocalChanges = push(Children.TableName, TRManager.OpCode.Delete.getValue());
        // Insertions go before the general pass because AddChildCommitter rewrites vaccination
        // record keys from the local child id to the server id. Vaccination changes for a new
        // child are therefore sent with its server id.
        foundLocalChanges = push(Children.TableName, TRManager.OpCode.Insert.getValue()) || foundLocalChanges;
        // Committers delete records only on success, so records the first two passes failed to
        // send are read again here along with all others. ServerCreate records have no committer
        // and are skipped, yet they still make the result true.
        List<TransactionRecord> list = TRManager.getAll(_context);
        if (list.size() != 0) {
            for (TransactionRecord tr : list) {
                TRCommitter trCommitter = createTRCommitter(tr.getTableName(), tr.getOpCode());
                if (trCommitter != null)
                    trCommitter.commit(tr);
            }
            foundLocalChanges = true;
        }

        return foundLocalChanges;
    }

    /**
     * Commits the records of one table and op code; returns false only when there were none.
     */
    private boolean push(String tableName, int opCode) throws Exception {
        boolean foundLocalChanges;
        List<TransactionRecord> list = getTransactionRecordList(tableName, opCode);
        if (list.size() == 0)
            foundLocalChanges = false;
        else {
            for (TransactionRecord tr : list) {
                TRCommitter trCommitter = createTRCommitter(tr.getTableName(), tr.getOpCode());
                if (trCommitter != null)
                    trCommitter.commit(tr);
            }
            foundLocalChanges = true;
        }

        return foundLocalChanges;
    }

    /**
     * Handles only children-table Delete and Insert. Any other pair yields an empty list, so push
     * for that pair does nothing.
     */
    private List<TransactionRecord> getTransactionRecordList(String tableName, int opCode) throws Exception {
        List<TransactionRecord> list = new ArrayList<TransactionRecord>();
        if (tableName.equals(Children.TableName) && TRManager.OpCode.getValue(opCode) == TRManager.OpCode.Delete) {
            list = TRManager.getAll(_context, Children.TableName, TRManager.OpCode.Delete);
        } else if (tableName.equals(Children.TableName) && TRManager.OpCode.getValue(opCode) == TRManager.OpCode.Insert) {
            list = TRManager.getAll(_context, Children.TableName, TRManager.OpCode.Insert);
        }
        return list;
    }


    /**
     * Maps a table name and op code to a committer. ServerCreate on children and any unlisted pair
     * return null; callers skip null, leaving the record in place.
     */
    private TRCommitter createTRCommitter(String tableName, int opCode) {
        TRCommitter trCommitter = null;
        if (tableName.equals(Children.TableName) &&
                TRManager.OpCode.getValue(opCode) == TRManager.OpCode.Insert) {
            trCommitter = new AddChildCommitter();
        } else if (tableName.equals(Children.TableName) &&
                TRManager.OpCode.getValue(opCode) == TRManager.OpCode.Delete) {
            trCommitter = new DeleteChildCommitter();
        } else if (tableName.equals(Children.TableName) &&
                TRManager.OpCode.getValue(opCode) == TRManager.OpCode.Update) {
            trCommitter = new UpdateChildCommitter();
        } else if (tableName.equals(ChildrenVaccination.TableName) &&
                TRManager.OpCode.getValue(opCode) == TRManager.OpCode.Insert) {
            trCommitter = new SetChildVaccinationCommitter();
        } else if (tableName.equals(ChildrenVaccination.TableName) &&
                TRManager.OpCode.getValue(opCode) == TRManager.OpCode.Delete) {
            trCommitter = new UnsetChildVaccinationCommitter();
        } else if (tableName.equals(VaccinationAppSettings.TableName) &&
                TRManager.OpCode.getValue(opCode) == TRManager.OpCode.Update) {
            trCommitter = new UpdateVaccinationAppSettingsCommitter();
        } else if (tableName.equals(Children.TableName) &&
                TRManager.OpCode.getValue(opCode) == TRManager.OpCode.ServerCreate) {
        }
        return trCommitter;
    }

    interface TRCommitter {
        void commit(TransactionRecord tr) throws Exception;
    }

    /**
     * The record's key is the local child id. The child is sent to AddChildService with its birth
     * date formatted as date-time text with a literal T. A positive returned id means success: the
     * child row and its vaccination rows switch to the new id, the Insert record is deleted,
     * pending vaccination records are rekeyed, and a ServerCreate record for the new id is stored.
     * A returned id of zero or below changes nothing, so the record is tried again on a later
     * push.
     */
    class AddChildCommitter implements TRCommitter {
        public void commit(TransactionRecord tr) throws Exception {
            ChildInfo child = Children.getInstance(_context).getByID(Integer.parseInt(tr.getObjectKey()));
            String date = DateUtil.getDateAsString(child.getBirthDate(), "yyyy-MM-dd'T'HH:mm:ss");
            int oldChildId = child.getChildId();
            AddChildService addChildService = new AddChildService(child.getUserId(),
                    child.getChildName(), child.getGender(), date);
            int newChildId = (Integer) addChildService.call();
            if (newChildId > 0) {
                child.updateWithNewChildId(_context, newChildId);
                ChildVaccinationInfo.updateChildId(_context, oldChildId, newChildId);
                tr.delete(_context);

                // Selects pending vaccination records whose key ends in the old child id.
                List<TransactionRecord> oldTRs = TRManager.getAll(_context, "%," + String.valueOf(oldChildId),
                        ChildrenVaccination.TableName);
                for (TransactionRecord oldTr : oldTRs) {
                    // Example: with old id -3 and new id 57, key "12,-3" becomes "12,57".
                    String key = oldTr.getObjectKey().replace(String.valueOf(oldChildId), String.valueOf(newChildId));
                    oldTr.setObjectKey(key);
                    oldTr.update(_context);
                }

                // This ServerCreate record is what ChildrenPullSync and
                // ChildrenVaccinationPullSync check to treat the child as just pushed from this
                // device.
                TransactionRecord newTR = new TransactionRecord(String.valueOf(newChildId),
                        Children.TableName, TRManager.OpCode.ServerCreate.getValue(), "", Calendar.getInstance().getTime());
                newTR.insert(_context);
            }
        }
    }

    /**
     * The key is the child id; the record is kept when the service returns false.
     */
    class DeleteChildCommitter implements TRCommitter {
        public void commit(TransactionRecord tr) throws Exception {
            DeleteChildService deleteChildService = new DeleteChildService(Integer.parseInt(tr.getObjectKey()));
            boolean result = (Boolean) deleteChildService.call();
            if (result)
                tr.delete(_context);
        }
    }

    /**
     * A child no longer stored locally has nothing to send, so its record is dropped. Otherwise
     * the current local name, gender and birth date are sent.
     */
    class UpdateChildCommitter implements TRCommitter {
        public void commit(TransactionRecord tr) throws Exception {
            ChildInfo child = Children.getInstance(_context).getByID(Integer.parseInt(tr.getObjectKey()));
            if (child == null)
                tr.delete(_context);
            else {
                String date = DateUtil.getDateAsString(child.getBirthDate(), "yyyy-MM-dd'T'HH:mm:ss");
                UpdateChildService updateChildService = new UpdateChildService(child.getChildId(),
                        child.getChildName(), child.getGender(), date);
                boolean result = (Boolean) updateChildService.call();
                if (result)
                    tr.delete(_context);
            }
        }
    }

    /**
     * Keys have the form "joiningId,childId"; for example, "12,57" gives joining id 12 and child
     * id 57. A missing local row drops the record; otherwise the row's actual vaccination date is
     * sent.
     */
    class SetChildVaccinationCommitter implements TRCommitter {
        @Override
        public void commit(TransactionRecord tr) throws Exception {
            String key = tr.getObjectKey();
            int joiningId = Integer.parseInt(key.split(",")[0]);
            int childId = Integer.parseInt(key.split(",")[1]);
            ChildVaccinationInfo childVaccination = ChildVaccinationInfo.getByChildIdAndJoiningId(_context,  childId,joiningId);
            if(childVaccination == null)
                tr.delete(_context);
            else {
                String actualDate = DateUtil.getDateAsString(childVaccination.getVaccinationActualDate(), "yyyy-MM-dd'T'HH:mm:ss");
                SetChildVaccinationService setChildVaccinationService = new SetChildVaccinationService(childId, joiningId, actualDate);
                boolean result = (Boolean) setChildVaccinationService.call();
                if (result)
                    tr.delete(_context);
            }
        }
    }

    /**
     * Parses the same "joiningId,childId" key; no local row is read, since the unset service takes
     * only the two ids.
     */
    class UnsetChildVaccinationCommitter implements TRCommitter {
        @Override
        public void commit(TransactionRecord tr) throws Exception {
            String key = tr.getObjectKey();
            int joiningId = Integer.parseInt(key.split(",")[0]);
            int childId = Integer.parseInt(key.split(",")[1]);
            UnsetChildVaccinationService unsetChildVaccinationService = new UnsetChildVaccinationService(childId, joiningId);
            boolean result = (Boolean) unsetChildVaccinationService.call();
            if (result)
                tr.delete(_context);
        }
    }

    /**
     * Sends the settings currently stored, not anything held in the record, so several queued
     * updates all send the same latest values. When no settings are stored the record stays.
     */
    class UpdateVaccinationAppSettingsCommitter implements TRCommitter {
        @Override
        public void commit(TransactionRecord tr) throws Exception {
            VaccinationAppSettingsInfo vaccinationAppSettings = VaccinationAppSettingsInfo.get(_context);
            if(vaccinationAppSettings != null) {
                UpdateVaccinationAppSettingsService updateVaccinationAppSettingsService = new UpdateVaccinationAppSettingsService(String.valueOf(vaccinationAppSettings.getUser().getId()),
                        vaccinationAppSettings.getEnablePushNotification(), vaccinationAppSettings.getAlertPeriodInDays());
                boolean result = (Boolean) updateVaccinationAppSettingsService.call();
                if (result)
                    tr.delete(_context);
            }
        }
    }
}
