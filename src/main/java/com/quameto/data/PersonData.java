/*
 * Holds person and document fields read from a text file on device storage. parse chooses between
 * two readers by device model. parse2 reads from fixed paths and splits packed fields by character
 * position, converting sex and nation codes into text. parse3 reads from external storage and
 * takes whitespace-separated fields in order. Both readers overwrite the static file paths, so
 * getZpPath reports the photo path chosen by the most recent parse.
 */
package com.quameto.data;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dalrobex.pclient.util.UnicodeToUTF;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 数据类
 */
public class PersonData {
	
	/**
	 * These are only defaults, and every parse2 or parse3 call replaces both paths.
	 */
	private static String idfilepath = "/sdcard/wzuni.txt";
	private static String zpfilepath = "/sdcard/zp.bmp";

		private String Name = null;
	private String Sjhm = null;
		private String Sex = null;
		private String Nation = null;
		private String Address = null;
		private String BirthYearMonthDay = null;
		private String IDCard = null;
		private String IssuingAuthority = null;
		private String BeginDay = null;
		//有效期限结束日期
		private String EndDay = null;
	private String sexCode = null;
	private String NationCode = null;

	public String getSexCode() {
		return sexCode;
	}

	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	public String getNationCode() {
		return NationCode;
	}

	public static String getZpPath() {
		return zpfilepath;
	}

	public void setNationCode(String nationCode) {
		NationCode = nationCode;
	}

	public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getSex() {
			return Sex;
		}
		public void setSex(String sex) {
			Sex = sex;
		}
		public String getNation() {
			return Nation;
		}
		public void setNation(String nation) {
			Nation = nation;
		}
		public String getAddress() {
			return Address;
		}
		public void setAddress(String address) {
			Address = address;
		}
		public String getBirthYearMonthDay() {
			return BirthYearMonthDay;
		}
		public void setBirthYearMonthDay(String birthYearMonthDay) {
			BirthYearMonthDay = birthYearMonthDay;
		}
		public String getIDCard() {
			return IDCard;
		}
		public void setIDCard(String iDCard) {
			IDCard = iDCard;
		}
		public String getIssuingAuthority() {
			return IssuingAuthority;
		}
		public void setIssuingAuthority(String issuingAuthority) {
			IssuingAuthority = issuingAuthority;
		}
		public String getBeginDay() {
			return BeginDay;
		}
		public void setBeginDay(String beginDay) {
			BeginDay = beginDay;
		}
		public String getEndDay() {
			return EndDay;
		}
		public void setEndDay(String endDay) {
			EndDay = endDay;
		}
		@Override
		public String toString() {
			// Only name, sex, nation and address are included.
			return "name\u951b\ufffd"+getName()+" sex:"+getSex()+" native:"+getNation()+" Address:"+getAddress();
		}
		
		/**
		 * An exact model-string match selects the packed layout of parse2, and every other model
		 * uses parse3.
		 */
		public static PersonData parse(){
			String model=Build.MODEL;
			if(model.equals("PA568")){
				return parse2();
			}
			else{
				return parse3();
			}
			
		}
		
		
		public static PersonData parse3(){
			PersonData data = new PersonData();
			try{
				int  len;  
				StringBuffer text = new StringBuffer();
				// Both paths are rebuilt from the external storage root on each call.
				idfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wzuni.txt";
				zpfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zp.bmp";
				Log.i(PersonData.class.getName(), idfilepath + ":" + zpfilepath);
				FileInputStream instream = new FileInputStream(idfilepath);
				len = instream.available();
				System.out.println("---"+len);
				// One read of at most 256 bytes is made, so anything past that in the file is
				// ignored.
				byte [] in = new byte[256];
 
				instream.read(in);
				text.append(new String(UnicodeToUTF.UNICODE_TO_UTF8(in),"utf-8"));
				System.out.println(text.toString());
				
				instream.close();
				// Splitting on whitespace runs gives fields that map by position to name, sex,
				// nation, birth date, address, ID number, issuing authority, begin day and end
				// day. Fields past the ninth are ignored, and setters for missing fields are never
				// called, so those fields stay null.
				String[] fields = text.toString().split("\\s+");
				System.out.println(fields.toString());
				for (int i = 0; i < fields.length; i++) {
					switch (i) {
					case 0:
						data.setName(fields[0]);
						break;
					case 1:
						data.setSex(fields[1]);
						break;
					case 2:
						data.setNation(fields[2]);
						break;
					case 3:
						data.setBirthYearMonthDay(fields[3]);
						break;
					case 4:
						data.setAddress(fields[4]);
						break;
					case 5:
						data.setIDCard(fields[5]);
						break;
					case 6:
						data.setIssuingAuthority(fields[6]);
						break;
					case 7:
						data.setBeginDay(fields[7]);
						break;
					case 8:
						data.setEndDay(fields[8]);
						break;
					}
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}catch(IndexOutOfBoundsException t){
				t.printStackTrace();
			}
			return data;
		}
		
		
		/**
		 * Lookup table for convertNationFromCode, indexed by the numeric nation code minus one.
		 */
		static String [] nation = new String[]{"\u59f9\ufffd", "\u9482\u6b0f\u5f5c", "\u9365\ufffd", "\u9498\ufffd",
			"\u7f01\u6751\u60e5\u704f\ufffd", "\u947b\ufffd", "\u8930\ufffd", "\u6fb9\ufffd", "\u752f\u51a7\u7df7",
			"\u93c8\u6fcb\u77de", "\u5a4a\ufffd", "\u6e1a\ufffd", "\u941f\ufffd", "\u9427\ufffd", "\u9366\u71b7\ue18d",
			"\u935d\u581d\u51f9", "\u935d\u5823\u60c3\u934f\ufffd", "\u934c\ufffd", "\u699b\ufffd",
			"\u934c\u581d\u5142", "\u6d63\ufffd", "\u9423\ufffd", "\u6942\u6a3a\u5317", "\u93b7\u590c\ue6a1",
			"\u59d8\ufffd", "\u6d93\u6ec0\u57c2", "\u7efe\u5ba0\u30bf", "\u93c5\ue21e\ue56c",
			"\u93cc\ue21a\u76b5\u934f\u5b2a\u74ec", "\u9366\ufffd", "\u6748\u70ac\u67b4\u704f\ufffd",
			"\u6d60\ue0a1\u6d46", "\u7f07\ufffd", "\u752f\u51a9\u6e55", "\u93be\u6393\u5aba", "\u59e3\u6d98\u5d21",
			"\u6d60\u2032\u6d46", "\u95bf\u2032\u96c6", "\u95c3\u630e\u69cd", "\u93c5\ue1be\u80cc",
			"\u6fc9\u65bf\u608f\u934f\ufffd", "\u93ac\ufffd", "\u6d94\u5c7d\u74ec\u9352\ue0a2\u53a0",
			"\u6dc7\u52ed\u7d8f\u93c2\ufffd", "\u95af\u509b\u4fef\u934f\ufffd", "\u5bf0\u950b\u69c0",
			"\u6dc7\u6fc6\u7568", "\u7441\u66de\u6d50", "\u6d5c\ufffd", "\u6fc9\u65bf\ue519\u704f\ufffd",
			"\u9419\ue104\u7df3", "\u95af\u5099\u9e21\u93c4\ufffd", "\u74a7\ue0a2\u646c", "\u95c2\u3125\u53cd",
			"\u941d\u70b2\u53cd", "\u9369\u9e3f\ue1ef" };
		public static PersonData parse2(){
			PersonData data = new PersonData();
			try{
				int  len;  
				StringBuffer text = new StringBuffer();
				// This layout reads from a fixed directory instead of external storage.
				idfilepath = "/data/parsebmp/wzuni.txt";
				zpfilepath = "/data/parsebmp/zp.bmp";
				Log.i(PersonData.class.getName(), idfilepath + ":" + zpfilepath);
				FileInputStream instream = new FileInputStream(idfilepath);
				len = instream.available();
				System.out.println("---"+len);
				byte [] in = new byte[256];
 
				instream.read(in);
				text.append(new String(UnicodeToUTF.UNICODE_TO_UTF8(in),"utf-8"));
				System.out.println(text.toString());
				
				instream.close();
				String[] fields = text.toString().split("\\s+");
				System.out.println(fields.toString());
				// Field 1 packs several values. Its first char is the sex code, the next two chars
				// are the nation code, the next eight are the birth date, and the rest is the
				// address. For example, "201ABCDEFGHrest" gives sex from "2", nation from "01"
				// (nation[0]), birth "ABCDEFGH" and address "rest".
				for (int i = 0; i < fields.length; i++) {
					switch (i) {
					case 0:
						data.setName(fields[0]);
						break;
					case 1:
						data.setSexCode(convertSexFromCode(fields[1].substring(0,1)));
						// The code fields receive the converted text, not the raw digits, so
						// getSexCode equals getSex and getNationCode equals getNation.
						data.setSex(data.getSexCode());
						data.setNationCode(convertNationFromCode(fields[1].substring(1, 3)));
						data.setNation(data.getNationCode());
						data.setBirthYearMonthDay(fields[1].substring(3, 11));
						data.setAddress(fields[1].substring(11, fields[1].length()));
						break;
					case 2:
						// Field 2 is an 18-char ID number followed by the authority. A shorter
						// field throws IndexOutOfBoundsException, which ends the loop and leaves
						// the later fields null.
						data.setIDCard(fields[2].substring(0, 18));
						data.setIssuingAuthority(fields[2].substring(18, fields[2].length()));
						break;
					case 3:
						// Field 3 holds an 8-char begin day, and the remainder is the end day.
						data.setBeginDay(fields[3].substring(0, 8));
						data.setEndDay(fields[3].substring(8, fields[3].length()));
						break;
					}
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}catch(IndexOutOfBoundsException t){
				t.printStackTrace();
			}
			return data;
		}

		/**
		 * Matches any model string that contains the substring, not only an exact one, and logs
		 * the model first.
		 */
		private static boolean IsPW700(){
			String model = Build.MODEL;
			Log.i("PERSONDATA \u9368\u5b2a\u5f7f", model);
			if(model.contains("PW700")){
				return true;
			}else{
				return false;
			}
			
		}
		
		
		/**
		 * "1" and "2" map to two fixed strings, and any other code falls back to a third.
		 */
		private static String convertSexFromCode(String v){
			if(v.equals("1")){
				return "\u9422\ufffd";
			}else if(v.equals("2")){
				return "\u6fc2\ufffd";
			}else{
				return "\u93c8\ue047\ue1e9\u93c4\ufffd";
			}
			
			
		
		}
		
		/**
		 * Nation codes are 1-based, so code "01" maps to nation[0]. A code of 0 or one above the
		 * table size throws IndexOutOfBoundsException, and a non-numeric code throws
		 * NumberFormatException, which parse2 catches.
		 */
		private static String convertNationFromCode(String v){
			int index= Integer.parseInt(v);
			System.out.println("nation is :"+index);
			return nation[index-1];
		
		}

	/**
	 * Neither parser fills this field; it is set only through setSjhm.
	 */
	public String getSjhm() {
		return Sjhm;
	}

	public void setSjhm(String sjhm) {
		Sjhm = sjhm;
	}
}
