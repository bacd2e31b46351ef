/*
 * Downloads vaccination joints changed since the given date and inserts each one locally; a null
 * result leaves the store untouched. No existence or timestamp check is made, unlike in the child
 * sync steps.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import android.content.Context;

import java.util.List;

import sa.gov.brivetra.eservices.vaccination.model.VaccinationJointInfo;
import sa.gov.brivetra.eservices.vaccination.webservice.VaccinationJointService;

class VaccinationJointSync implements Sync {
    @Override
    public void sync(Context context, String lastDownLoadDate) throws Exception {
        VaccinationJointService vaccinationJointService = new VaccinationJointService(lastDownLoadDate);
        List<VaccinationJointInfo> vaccinationJoints = (List<VaccinationJointInfo>) vaccinationJointService.call();
        if (vaccinationJoints != null)
            for (VaccinationJointInfo vaccinationJoint : vaccinationJoints) {
                vaccinationJoint.insert(context);
            }
    }
}
