/*
 * Holds disk summary data: three counts plus three JSON arrays of recent files (images, office
 * documents, others). Each getter turns its array into a list of DiskFileModel on first use and
 * caches it. Custom serialization first writes the counts and cached lists through
 * serialPersistentFields, then writes each JSON array as its text. Reading restores them in that
 * same order.
 */
package com.quaviro.sled.model;

import com.quaviro.sled.db.ModelHelper;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DcDiskMainModel implements Serializable {

	private static final long serialVersionUID = -9174271330908670567L; 
	
	/**
	 * Only these fields take part in default serialization. The three JSONArray fields are absent
	 * here and are carried as strings by writeObject instead.
	 */
	private static final ObjectStreamField[] serialPersistentFields = {
			new ObjectStreamField("MySharedCount", int.class),
			new ObjectStreamField("SharedToMeCount", int.class),
			new ObjectStreamField("MyAllCount", int.class),
			new ObjectStreamField("lastImageList", List.class),
			new ObjectStreamField("lastOfficeList", List.class),
			new ObjectStreamField("lastOtherList", List.class) };

	protected int MySharedCount;

	protected int SharedToMeCount;

	protected int MyAllCount;

	protected JSONArray LastImages;

	protected JSONArray LastOffice;

	protected JSONArray LastOther;
	
	protected List<DiskFileModel> lastImageList;
	
	protected List<DiskFileModel> lastOfficeList;
	
	protected List<DiskFileModel> lastOtherList;

	/**
	 * Converts LastImages only while the cache is null. Once a list is built, it is returned as
	 * is, even after setLastImages replaces the array; the other two list getters behave the same
	 * way.
	 */
	public List<DiskFileModel> getLastImageList() throws Exception {
		if(lastImageList == null)
			lastImageList = ModelHelper.jsonArrayToList(LastImages, DiskFileModel.class);
		return lastImageList;
	}

	public List<DiskFileModel> getLastOfficeList() throws Exception {
		if(lastOfficeList == null)
		lastOfficeList = ModelHelper.jsonArrayToList(LastOffice, DiskFileModel.class);
		return lastOfficeList;
	}

	public List<DiskFileModel> getLastOtherList() throws Exception {
		if(lastOtherList == null)
		lastOtherList = ModelHelper.jsonArrayToList(LastOther, DiskFileModel.class);
		return lastOtherList;
	}

	public int getMySharedCount() {
		return MySharedCount;
	}

	public void setMySharedCount(int mySharedCount) {
		MySharedCount = mySharedCount;
	}

	public int getSharedToMeCount() {
		return SharedToMeCount;
	}

	public void setSharedToMeCount(int sharedToMeCount) {
		SharedToMeCount = sharedToMeCount;
	}

	public int getMyAllCount() {
		return MyAllCount;
	}

	public void setMyAllCount(int myAllCount) {
		MyAllCount = myAllCount;
	}

	public JSONArray getLastImages() {
		return LastImages;
	}

	public void setLastImages(JSONArray lastImages) {
		LastImages = lastImages;
	}

	public JSONArray getLastOffice() {
		return LastOffice;
	}

	public void setLastOffice(JSONArray lastOffice) {
		LastOffice = lastOffice;
	}

	public JSONArray getLastOther() {
		return LastOther;
	}

	public void setLastOther(JSONArray lastOther) {
		LastOther = lastOther;
	}

	/**
	 * After the default fields, writes the three arrays as JSON text in the fixed order images,
	 * office, other, with null for an absent array. readObject depends on this order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(LastImages == null ? null : LastImages.toString());
		out.writeObject(LastOffice == null ? null : LastOffice.toString());
		out.writeObject(LastOther == null ? null : LastOther.toString());
	}

	/**
	 * Reads the three strings back in the order writeObject wrote them; a null string restores a
	 * null array.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		LastImages = toJsonArray((String) in.readObject());
		LastOffice = toJsonArray((String) in.readObject());
		LastOther = toJsonArray((String) in.readObject());
	}

	/**
	 * Turns a JSON parse failure into InvalidObjectException, so the error surfaces as an
	 * IOException from deserialization.
	 */
	private static JSONArray toJsonArray(String text) throws IOException {
		if (text == null)
			return null;
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}

}
