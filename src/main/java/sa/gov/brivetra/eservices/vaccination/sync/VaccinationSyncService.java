/*
 * Runs one background sync pass between the local vaccination database and the server, driven by
 * the incoming intent. Reference lists (groups, vaccinations, joints) are pulled only when the
 * intent asks for them. For a registered device, children data is pulled, local changes are
 * pushed, and children are pulled again if the push changed anything, all keyed on a stored
 * last-update timestamp. That timestamp moves to the server's clock only after every step
 * succeeds. The outcome is announced both through LocalBroadcastManager and as a global broadcast.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.dao.Children;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.dao.SyncLastDatesDAO;
import sa.gov.brivetra.eservices.vaccination.dao.Vaccination;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationAppSettings;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationGroup;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationJoint;
import sa.gov.brivetra.eservices.vaccination.ui.ActivateMobileActivity;
import sa.gov.brivetra.eservices.vaccination.webservice.GetServerDateTimeService;

public class VaccinationSyncService extends IntentService
{
    public VaccinationSyncService()
    {
        super("VaccinationSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Cleared only in the catch, so the finally block sends exactly one of the two broadcast
        // pairs.
        boolean isOk = true;
        try
        {
            // 1. get last updated date for vaccination app
            String lastUpdateDate = getVaccinationSyncLastUpdateDateAsString();
            Date currentUpdateDate = Calendar.getInstance().getTime();

            // 2. pull vaccination list data if any
            boolean syncVaccinationsList = intent.getBooleanExtra("syncVaccinationsList", false);
            // The extra defaults to false, so reference lists are refreshed only by callers that
            // set it, such as the activation screen.
            if(syncVaccinationsList){
                pullVaccinationList(lastUpdateDate);
            }

            // 3. pull children data only when user has registered his mobile
            if(VaccinationAppSettings.getInstance(this).get() != null){

                // 4. pull server updates
                pull(lastUpdateDate);

                // 5. push mobile updates
                lastUpdateDate = (String) new GetServerDateTimeService().call();
                boolean modified = push();

                // 6. refresh the client after update
                if(modified)
                    pull(lastUpdateDate);

                // 7. update last updated date
                lastUpdateDate = (String) new GetServerDateTimeService().call();
                currentUpdateDate = DateUtil.getDateFromString(lastUpdateDate, "yyyy-MM-dd'T'HH:mm:ss");
                // Stored only when every earlier step succeeded; an exception leaves the old date,
                // so the next run repeats the same window.
                SyncLastDatesDAO.getInstance(this).updateVaccinationSyncLastUpdateDate(currentUpdateDate);
            }
        }
        catch(Exception ex)
        {
            isOk = false;
            // reset the data of application if sync error occur when sync for the first time
            if(checkSyncError()){
                reset(this);
            }

            Logger.log(this, "VaccinationSyncService onHandleIntent", ex, false);
        }
        finally
        {
            if(isOk){
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ActivateMobileActivity.SYNC_FINISHED_OK));
                sendBroadcast(new Intent("sa.gov.brivetra.eservices.vaccination.main.SYNC_FINISHED_OK"));
            } else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ActivateMobileActivity.SYNC_FINISHED_ERROR));
                sendBroadcast(new Intent("sa.gov.brivetra.eservices.vaccination.main.SYNC_FINISHED_ERROR"));
            }
        }
    }

    /**
     * Each step uses the same start date, and the first exception stops the rest and reaches
     * onHandleIntent's catch.
     */
    private void pullVaccinationList(String lastUpdateDate) throws Exception{
        new VaccinationGroupSync().sync(this, lastUpdateDate); // 1. pull vaccination groups data
        new VaccinationListSync().sync(this, lastUpdateDate); // 2. pull vaccination data
        new VaccinationJointSync().sync(this, lastUpdateDate); // 3. pull vaccination Joint
    }

    private void pull(String lastUpdateDate) throws Exception{
        new ChildrenPullSync().sync(this, lastUpdateDate); // 1. pull children data
        new ChildrenVaccinationPullSync().sync(this, lastUpdateDate); // 2. pull children vaccinations data
        new DeletedChildrenPullSync().sync(this, lastUpdateDate); // 3. delete children that have been deleted from server
    }

    /**
     * A true result means local changes were sent, which triggers the second pull in
     * onHandleIntent.
     */
    private boolean push() throws Exception{
        return new PushSync(this).push();
    }

    /**
     * With no stored date, a fixed early timestamp is returned, so the first pull asks for
     * everything changed since then; the pattern matches the one parsed from the server time.
     */
    private String getVaccinationSyncLastUpdateDateAsString() throws ParseException{
        Date lastDate = SyncLastDatesDAO.getInstance(this).getVaccinationSyncLastUpdateDate();
        String lastDateAsString = "1985-01-21T10:51:35";
        if(lastDate != null){
            lastDateAsString = CommonHelper.getDateAsString(lastDate, "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        }
        return lastDateAsString;
    }

    /**
     * True when any of the three reference tables has zero rows; if reading them throws, the
     * result stays false and no reset happens.
     */
    private boolean checkSyncError(){
        boolean hasError = false;
        try {
            int vaccinationSize = Vaccination.getInstance(this).getAll().size();
            int vaccinationGroupSize = VaccinationGroup.getInstance(this).getAll().size();
            int vaccinationJointSize = VaccinationJoint.getInstance(this).getAll().size();

            if(vaccinationSize == 0 || vaccinationGroupSize == 0 || vaccinationJointSize == 0)
                hasError = true;
        }
        catch (Exception ex){

        }

        return hasError;
    }

    /**
     * Clearing the settings row unregisters the device as far as onHandleIntent is concerned, and
     * the sync date is rewound to the same fixed start used when none is stored, so the next sync
     * is a full one. Errors are logged, not thrown, so callers in catch blocks and receivers are
     * not interrupted.
     */
    public static void reset(Context context){
        try{
            VaccinationAppSettings.getInstance(context).clear();
            VaccinationGroup.getInstance(context).clear();
            Vaccination.getInstance(context).clear();
            ChildrenVaccination.getInstance(context).clear();
            VaccinationJoint.getInstance(context).clear();
            Children.getInstance(context).clear();

            Date startDate = DateUtil.getDateFromString("1985-01-21T10:51:35", "yyyy-MM-dd'T'HH:mm:ss");
            SyncLastDatesDAO.getInstance(context).updateVaccinationSyncLastUpdateDate(startDate);
        } catch (Exception e){
            Logger.log(context, "Reset Application settings", e);
        }
    }
}
