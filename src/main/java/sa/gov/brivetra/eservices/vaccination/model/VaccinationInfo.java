/*
 * Holds one vaccination's id, group id and Arabic and English names, and forwards each persistence
 * call to the Vaccination DAO fetched through getInstance with the given Context. Instance methods
 * act on this object's own values. Static methods look up, list or delete rows by id without
 * needing an instance. The object keeps no database handle, since every call fetches the DAO
 * again.
 */
package sa.gov.brivetra.eservices.vaccination.model;

import android.content.Context;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.dao.Vaccination;

public class VaccinationInfo {
 
	private int _vaccinationId;
	private int _vaccinationGroupId;
	private String _vaccinationArabicName;
	private String _vaccinationEnglishName;

	public VaccinationInfo(int vaccinationId, int vaccinationGroupId, String vaccinationArabicName, String vaccinationEnglishName) {
		_vaccinationId = vaccinationId;
		_vaccinationGroupId = vaccinationGroupId;
		_vaccinationArabicName = vaccinationArabicName;
		_vaccinationEnglishName = vaccinationEnglishName;
	}
	
	public int getVaccinationId() {
		return _vaccinationId;
	}
	
	public int getVaccinationGroupId() {
		return _vaccinationGroupId;
	}
	
	public String getVaccinationArabicName() {
		return _vaccinationArabicName;
	}
	
	public String getVaccinationEnglishName() {
		return _vaccinationEnglishName;
	}
	
	/**
	 * Acts as an upsert: the DAO's isExist check chooses between update and insert, so what counts
	 * as an existing record is whatever that check matches on.
	 */
	public void insert(Context context) throws ParseException {
		if (isExist(context)) {
			update(context);			
		}
		else {
			Vaccination.getInstance(context).insert(this);
		}
	}
	
	public void update(Context context) throws ParseException {
		Vaccination.getInstance(context).update(this);
	}

	public boolean isExist(Context context) throws ParseException {
		return Vaccination.getInstance(context).isExist(this);
	}

	/**
	 * The row is named by the vaccination id and group id pair, the same pair
	 * getByVaccinationIdAndGroupId looks up by.
	 */
	public static void delete(Context context, int vaccinationId, int vaccinationGroupId) {
		Vaccination.getInstance(context).delete(vaccinationId, vaccinationGroupId);
	}
	
	public static VaccinationInfo getByVaccinationIdAndGroupId(Context context, int vaccinationId, int vaccinationGroupId) throws ParseException {
		return Vaccination.getInstance(context).getByVaccinationIdAndGroupId(vaccinationId, vaccinationGroupId);
	}

	public static List<VaccinationInfo> getAll(Context context) throws ParseException {
		return Vaccination.getInstance(context).getAll();
	}

}
