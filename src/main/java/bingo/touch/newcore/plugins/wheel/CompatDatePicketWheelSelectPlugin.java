/*
 * Shifts a positive incoming month down by one, e.g. 3 to 2, then runs the parent date wheel, so
 * callers counting months from 1 reach its zero-based month index; zero passes unchanged.
 */
package bingo.touch.newcore.plugins.wheel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为了兼容老版本，在这个插件中处理日期插件旧的解析内容
 *
 */
public class CompatDatePicketWheelSelectPlugin extends WheelSelectPlugin {
	/**
	 * 针对与旧版本的datepickeer，默认设置的选中月是从1月开始的，然而自然况下，这个是需要从0月开始的
	 * 在这里，需要重写showDate，处理下兼容
	 */
	@Override
	protected void showDate(JSONObject defaultValue, String format, JSONObject range) throws JSONException {
		if(defaultValue.has("month")){
			int defaultMonth = defaultValue.getInt("month");
			if(defaultMonth > 0){//存在默认的日期
				defaultValue.put("month", defaultMonth - 1);
			}
		}
		super.showDate(defaultValue, format, range);
	}
	
	
	
}
