/*
 * Handles a recognition result that names contacts, found through the users list in the recognizer
 * parameters. With exactly one user it shows a localized opening tip and then opens that user's
 * card. With several it prints a contacts group title followed by one clickable row per user, and
 * tapping a row opens that user's card.
 */
package com.quaviro.sled.speechassistant.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.speechassistant.SpeechAssistantActionBridge;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.List;

public class UserCardAction extends SpeechAssistantBaseAction{

	public UserCardAction(Context context, SpeechAssistantActionBridge bridge, String recognizerString, SpeechAssistantActionBridge.RecognizerParamsContext paramsContext) {
		super(context, bridge, recognizerString, paramsContext);
	}

	@Override
	public boolean isMatch() {
		// Requires getUsers() to return a list; an empty list means no match.
		return !recognizerParamsContext.getUsers().isEmpty();
	}

	@Override
	public void invoke() {
		final List<DUserModel> models = recognizerParamsContext.getUsers();
		if(models.size() == 1) {
			final DUserModel userModel = models.get(0);
			// The tip is the localized template formatted with the user's name.
			String toast = StringUtil.format(UITools.getLocaleTextResource(R.string.opening_the_page_of_who), userModel.getName());
			quickInvokeWithPrepareTip(toast, new Method.ActionE() {
				@Override
				public void invoke() {
					startContactUserCardActivity(userModel);
				}
			});
		}
		else {
			speechAssistantFragment.printGroupTitleView("联系人");
			for(DUserModel userModel : models) {
				View resultView = createUserItemView(userModel);
				speechAssistantFragment.printResultView(resultView);
			}
		}
	}

	/**
	 * Both the single-user path and each row's click go through this method, so overriding it
	 * changes both.
	 */
	protected void startContactUserCardActivity(DUserModel userModel) {
		ModuleApiManager.getContactApi().startContactUserCardActivity(context, userModel.getUserId());
	}

	protected View createUserItemView(final DUserModel model) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the view comes back detached for the caller to place.
		View convertView = inflater.inflate(R.layout.speech_assistant_result_user, null);
		ImageView photoView = (ImageView)convertView.findViewById(R.id.photo_view);
		TextView nameView = (TextView)convertView.findViewById(R.id.name_view);
		TextView orgView = (TextView)convertView.findViewById(R.id.org_view);
		nameView.setText(model.getName());
		ModuleApiManager.getAuthApi().getLoginInfo();
		// Shows getOrgName() when LoginInfo.isSameCompany holds for the user's ECode, otherwise
		// getEName().
		String org  = LoginInfo.isSameCompany(model.getECode()) ? model.getOrgName() : model.getEName();
		orgView.setText(org);
		ModuleApiManager.getContactApi().setAvatar(photoView, 1, model.getUserId(), model.getName());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startContactUserCardActivity(model);
			}
		});
		return convertView;
	}

}
