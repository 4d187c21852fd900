/*
 * Maps integer to-do types to the set of tabs to show, their localized titles and the list view
 * that shows each type.
 */
package com.quaviro.sled.unitytodo;

import android.content.Context;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityTodoType {
	public static final int TO_DO = 0;
	public static final int TO_READ = 1;
	public static final int TO_DEAL = 2;
	public static final int TO_DONE = 3;

	int type;

	public UnityTodoType(int type) {
		this.type = type;
	}

	public static List<Integer> getTodoTypes() {
		// The build-time type "glinkmtr" adds the TO_DEAL tab between TO_READ and TO_DONE; every
		// other build gets three tabs.
		if("glinkmtr".equals(ATCompileUtil.ATUnityTodo.type))
			return getGlinkMtrTodoTypes();
		return getDefaultTodoTypes();
	}

	public static List<Integer> getDefaultTodoTypes () {
		List<Integer> types = new ArrayList<>();
		types.add(TO_DO);
		types.add(TO_READ);
		types.add(TO_DONE);
		return types;
	}

	public static List<Integer> getGlinkMtrTodoTypes () {
		List<Integer> types = new ArrayList<>();
		types.add(TO_DO);
		types.add(TO_READ);
		types.add(TO_DEAL);
		types.add(TO_DONE);

		return types;
	}

	/**
	 * Any value other than TO_DO, TO_READ or TO_DEAL gets the done title, the same fallback that
	 * getUnitTodoListView uses.
	 */
	public static String getTypeName(int type) {
		if (type == TO_DO) {
			return UITools.getLocaleTextResource(R.string.gtasks);
		}
		else if(type == TO_READ) {
			return UITools.getLocaleTextResource(R.string.wait_read);
		}
		else if(type == TO_DEAL) {
			return UITools.getLocaleTextResource(R.string.to_do_agent);
		}
		return UITools.getLocaleTextResource(R.string.have_handle_not_bracket);
	}

	public static BaseUnityListView getUnitTodoListView(Context context, int type) {
		if(type == TO_DO)
			return new UnityTodoListView(context);
		else if(type == TO_READ)
			return new UnityToReadListView(context);
		else if(type == TO_DEAL)
			return new UnityToDealListView(context);

		// Values outside 0 to 2, like TO_DONE, produce the done list view.
		return new UnityDoneListView(context);
	}
}
