/*
 * Filters a list down to the DUserModel entries whose name equals the input exactly
 * (case-sensitive); elements of any other type are dropped.
 */
package com.quaviro.sled.utils;

import android.text.TextUtils;

import com.quaviro.sled.model.DUserModel;

import java.util.ArrayList;
import java.util.List;

public class UserSearchMatchControlUtil<T>
{
	public List<T> exactMatchObj(List<T> listData, String inputText)
	{
		List<T> finalList = new ArrayList<T>();
		if (listData == null || listData.isEmpty())
			return finalList;
		// An empty or null input returns the same list instance passed in, not a filtered copy.
		if (TextUtils.isEmpty(inputText))
			return listData;
		for (T obj : listData)
		{
			// For example, input "Ann" keeps a user named "Ann" but not "ann" or "Anna".
			if(obj instanceof DUserModel){
				DUserModel userModel = (DUserModel) obj;
				if(inputText.equals(userModel.getName())){
					finalList.add((T) userModel);
				}
			}
		}
		return finalList;
	}
}
