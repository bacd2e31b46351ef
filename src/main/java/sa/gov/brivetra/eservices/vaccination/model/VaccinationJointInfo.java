/*
 * Holds one joining record that ties a vaccination id to a vaccination group id under its own
 * joining id. Each persistence call goes to the VaccinationJoint DAO, fetched afresh from the
 * Context. Instance methods upsert this record or check whether it exists. Static methods delete
 * or fetch by joining id, list every record, or filter by vaccination id or by group id. The two
 * filters let a caller go from a vaccination to its groups or back.
 */
package sa.gov.brivetra.eservices.vaccination.model;

import android.content.Context;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.dao.VaccinationJoint;

public class VaccinationJointInfo {
 
	private int _joiningId;
	private int _vaccinationId;
	private int _vaccinationGroupId;

	public VaccinationJointInfo(int joiningId, int vaccinationId, int vaccinationGroupId) {
		_joiningId = joiningId;
		_vaccinationId = vaccinationId;
		_vaccinationGroupId = vaccinationGroupId;
	}
	
	public int getJoiningId() {
		return _joiningId;
	}
	
	public int getVaccinationId() {
		return _vaccinationId;
	}
	
	public int getVaccinationGroupId() {
		return _vaccinationGroupId;
	}

	/**
	 * Upsert: updates when the DAO reports this record exists, otherwise inserts; either path can
	 * pass on a ParseException from the DAO.
	 */
	public void insert(Context context) throws ParseException {
		if (isExist(context)) {
			update(context);			
		}
		else {
			VaccinationJoint.getInstance(context).insert(this);
		}
	}
	
	public void update(Context context) throws ParseException {
		VaccinationJoint.getInstance(context).update(this);
	}

	public boolean isExist(Context context) throws ParseException {
		return VaccinationJoint.getInstance(context).isExist(this);
	}

	/**
	 * The given joiningId goes to the DAO's delete unchanged; no joint lookup happens here.
	 */
	public static void delete(Context context, int joiningId) {
		VaccinationJoint.getInstance(context).delete(joiningId);
	}
	
	public static VaccinationJointInfo getById(Context context, int joiningId) throws ParseException {
		return VaccinationJoint.getInstance(context).getById(joiningId);
	}

	public static List<VaccinationJointInfo> getAll(Context context) throws ParseException {
		return VaccinationJoint.getInstance(context).getAll();
	}

	/**
	 * Filters on vaccination id alone; the group id plays no part, so the list can hold entries
	 * from several groups.
	 */
	public static List<VaccinationJointInfo> getByVaccinationID(Context context, int vaccinationId) throws ParseException {
		return VaccinationJoint.getInstance(context).getByVaccinationID(vaccinationId);
	}

	/**
	 * The mirror of getByVaccinationID, filtering on group id alone.
	 */
	public static List<VaccinationJointInfo> getByGroupID(Context context, int vaccinationGroupId) throws ParseException {
		return VaccinationJoint.getInstance(context).getByGroupID(vaccinationGroupId);
	}
}
