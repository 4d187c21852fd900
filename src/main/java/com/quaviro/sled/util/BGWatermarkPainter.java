/*
 * Sets a fixed watermark style and the lines of text to draw. The first line is the app name,
 * followed by the logged-in user's values for each extended field flagged as a watermark. Without
 * an auth API, login info or user model, only the app name is drawn.
 */
package com.quaviro.sled.util;
import com.quaviro.utils.LogPrint;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BGWatermarkPainter extends WatermarkPainter {

	public BGWatermarkPainter() {
		super();
		
		this.setTextColor(0x77D9D9D9);
		// Sizes are given in dp and converted to px: 14 dp text and 89 dp gaps in both directions.
		this.setTextSize(UnitConverter.dip2px(BaseApplication.Instance, 14));
		int margin = UnitConverter.dip2px(BaseApplication.Instance, 89);
		this.setMarginHorizontal(margin);
		this.setMarginVertical(margin);
		
		List<String> textList = new ArrayList<>();
		textList.add(UITools.getString(R.string._app_name));
		
		if(ModuleApiManager.getAuthApi() != null && ModuleApiManager.getAuthApi().getLoginInfo() != null && ModuleApiManager.getAuthApi().getLoginInfo().getUserModel()!=null) {
			DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
			JSONObject values = userModel.flatProperties();
			List<EntityFieldModel> extraFieldList = DUserModel.getAllExtendFields();
			for(EntityFieldModel entityFieldModel : extraFieldList) {
				if(entityFieldModel.isWatermark()) {
					try {
						String name = entityFieldModel.getName();
			             String value = "";
			             // Three organisation field names are computed from the user model; any
			             // other name is read from the flattened properties.
			             if ("fullOrg".equals(name)) {
			                 value = EntityFieldModel.getFullOrganPath(userModel);
			             } else if ("fullOrgName".equals(name)) {
			                 value = EntityFieldModel.getFullOrgName(userModel);
			             } else if ("orgName".equals(name)) {
			                 value = EntityFieldModel.getOrgName(userModel);
			             } else {
			                 // values.get throws when the property is missing; the catch below
			                 // then skips only that field.
			                 value = Util.toString(values.get(name));
			             }
		             
						if(!TextUtils.isEmpty(value)) {
							textList.add(value);
						}
					} catch (Throwable e) {
						LogPrint.debug(" BGWatermarkPainter() exception");
					}
				}
				
			}
			
			
		}
		
		this.setTexts(textList.toArray(new String[0]));
	}
}
