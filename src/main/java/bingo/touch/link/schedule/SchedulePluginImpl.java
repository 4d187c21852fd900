/*
 * Bridges JSON requests to the device calendar through EventUtil. The insert and delete methods
 * copy fields from a JSON parameter into CalendarEntity and EventEntity objects, hand them to
 * EventUtil, and forward EventUtil's callback payload to successCallback. The two query methods
 * ask EventUtil for Entity rows and turn each row's event columns and reminder sub-values into
 * JSONObjects. A missing activity or parameter reports through errorCallback at once. The insert
 * and delete paths report failure with a result object whose isSuccess is false, while the query
 * paths report null.
 */
package bingo.touch.link.schedule;

import android.app.Activity;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedulePluginImpl {
	
	public static void insertOrUpdateCore(Activity activity, JSONObject param, 
			final Method.Action1<JSONObject> successCallback, final Method.Action1<JSONObject> errorCallback) {
    	final JSONObject result = new JSONObject();
    	try {
    		// org.json's put with a null value removes the key, so the failure object carries only
    		// isSuccess false.
    		result.put("isSuccess", false);
    		result.put("msg", null);
    		if(activity == null || param == null) {
    			if(errorCallback != null)
    				errorCallback.invoke(result);
    			return;
    		}
    		CalendarEntity calendar = new CalendarEntity();
    		// The account type is the app's localized name string, so every calendar created here
    		// shares that type.
    		calendar.setAccountType(UITools.getLocaleTextResource(R.string._app_name));
    		// Each getString, getLong and getBoolean below throws JSONException when its key is
    		// absent, and the catch turns that into errorCallback, so all these keys are required.
    		calendar.setId(param.getString("accountId"));
    		calendar.setName(param.getString("accountName"));
    		calendar.setDisplayName(param.getString("accountName"));
    		EventEntity event = new EventEntity();
    		event.setId(param.getString("scheduleId"));
    		event.setDtstart(param.getLong("scheduleStartTime"));
    		event.setDtend(param.getLong("scheduleEndTime"));
    		event.setTitle(param.getString("scheduleTitle"));
    		event.setDescription(param.getString("scheduleDescription"));
    		event.setEventLocation(param.getString("scheduleLocation"));
    		event.setAllDay(param.getBoolean("scheduleAllDay"));
    		List<Long> reminders = new ArrayList<Long>();
    		event.setReminders(reminders);
    		
    		// getJSONArray also throws when "reminders" is missing, so an absent array fails the
    		// whole call rather than giving an empty reminder list.
    		JSONArray remindersArray = param.getJSONArray("reminders");
    		if(remindersArray != null) {
    			for(int i=0; i<remindersArray.length(); i++) {
    				// Values are read as longs, so a parameter of [10, 60] adds 10 and 60 to the
    				// list already attached to the event.
    				reminders.add(remindersArray.getLong(i));
    			}
    		}
    		
    		// Only a success callback is passed to EventUtil, so errorCallback here covers just
    		// the parameter parsing that precedes this call.
    		EventUtil.insertEventEntity(activity, calendar, event, new Method.Action1<JSONObject>() {
				
				@Override
				public void invoke(JSONObject params) {
					if(successCallback != null)
						successCallback.invoke(params);
				}
			});
    	} catch(Exception ex) {
    		if(errorCallback != null)
    			errorCallback.invoke(result);
    	}
    }
	
	public static void deleteScheduleByNaturalId(Activity activity, JSONObject param, 
			final Method.Action1<JSONObject> successCallback, final Method.Action1<JSONObject> errorCallback) {
    	final JSONObject result = new JSONObject();
    	try {
    		result.put("isSuccess", false);
    		result.put("msg", null);
    		// The has check rejects a missing naturalId before getString could throw, though both
    		// routes end in errorCallback with the same result object.
    		if(activity == null || param == null || !param.has("naturalId")) {
    			if(errorCallback != null)
    				errorCallback.invoke(result);
    			return;
    		}
    		String naturalId = param.getString("naturalId");
    		EventEntity event = new EventEntity();
    		// The naturalScheduleId that queryScheduleAll reports comes from the provider's
    		// Events._ID, unlike the scheduleId set through setId in deleteScheduleCore.
    		event.setNaturalId(naturalId);
    		EventUtil.deleteEvent(activity, event, new Method.Action1<JSONObject>() {
				
				@Override
				public void invoke(JSONObject params) {
					if(successCallback != null)
						successCallback.invoke(params);
				}
			});
    	} catch(Exception ex) {
    		if(errorCallback != null)
    			errorCallback.invoke(result);
    	}
    }
	
	public static void deleteScheduleCore(Activity activity, JSONObject param, 
			final Method.Action1<JSONObject> successCallback, final Method.Action1<JSONObject> errorCallback) {
    	final JSONObject result = new JSONObject();
    	try {
    		result.put("isSuccess", false);
    		result.put("msg", null);
    		if(activity == null || param == null || !param.has("scheduleId")) {
    			if(errorCallback != null)
    				errorCallback.invoke(result);
    			return;
    		}
    		String scheduleId = param.getString("scheduleId");
    		EventEntity event = new EventEntity();
    		event.setId(scheduleId);
    		EventUtil.deleteEvent(activity, event, new Method.Action1<JSONObject>() {
				
				@Override
				public void invoke(JSONObject params) {
					if(successCallback != null)
						successCallback.invoke(params);
				}
			});
    	} catch(Exception ex) {
    		if(errorCallback != null)
    			errorCallback.invoke(result);
    	}
    }
	
	/**
	 * Apart from the activity check, both callbacks are invoked without null checks inside the
	 * EventUtil callbacks, so callers must supply non-null ones.
	 */
	public static void queryScheduleAll(final Activity activity, final Method.Action1<List<JSONObject>> successCallback, 
			final Method.Action1<JSONObject> errorCallback) {
    	if(activity == null) {
    		if(errorCallback != null)
    			errorCallback.invoke(null);
    		return;
    	}
		// A null id is passed to getEventEntity, and every Entity it returns is converted.
		EventUtil.getEventEntity(activity, null, new Method.Action1<List<Entity>>() {
			
			@Override
			public void invoke(List<Entity> entitys) {
				try {
					// A null or empty result gives successCallback(null) rather than an empty
					// list.
					if(entitys != null && !entitys.isEmpty()) {
						List<JSONObject> entityList = new ArrayList<JSONObject>();
						
						for (Entity entity: entitys) {
							String title = (String) entity.getEntityValues().get(Events.TITLE);
							
				        	JSONObject scheduleEntity = new JSONObject();
				        	// "id" comes from the column named by EventUtil.getAdditionalFields(),
				        	// which is separate from Events._ID reported as naturalScheduleId
				        	// below.
				        	scheduleEntity.put("id", entity.getEntityValues().get(EventUtil.getAdditionalFields()));
				        	Object startTime = entity.getEntityValues().get(Events.DTSTART);
				        	Object endTime = entity.getEntityValues().get(Events.DTEND);
				        	scheduleEntity.put("startTime", startTime);
				        	scheduleEntity.put("endTime", endTime);
				        	// The Long casts sit in their own try, so a non-Long time drops only
				        	// the display strings while the raw startTime and endTime stay in the
				        	// object.
				        	try {
				        		if(startTime != null)
				        			scheduleEntity.put("startTimeDisplayValue", DateUtil.dateToYearMonthDayHourMinuteStr(new Date((Long)startTime)));
				        		if(endTime != null)
				        			scheduleEntity.put("endTimeDisplayValue", DateUtil.dateToYearMonthDayHourMinuteStr(new Date((Long)endTime)));
				        	} catch(Exception ex) {}
				        	scheduleEntity.put("name", title);
				        	scheduleEntity.put("remark", entity.getEntityValues().get(Events.DESCRIPTION));
				        	scheduleEntity.put("location", entity.getEntityValues().get(Events.EVENT_LOCATION));
				        	// isAllDay is false only when the column value is the String "0"; null
				        	// or any other value, including a non-String, yields true.
				        	scheduleEntity.put("isAllDay", !"0".equals(entity.getEntityValues().get(Events.ALL_DAY)));
				        	scheduleEntity.put("naturalScheduleId", entity.getEntityValues().get(Events._ID));
				        	// The device id is computed again for every row and added to each
				        	// object.
				        	scheduleEntity.put("deviceId", DeviceUniqueIdFactory.generateDeviceUniqueId(activity));
				        	// only the first two reminders are reported
				        	if (entity.getEntityValues() != null && entity.getSubValues().size() > 0) {
				        		for (int i = 0; i < entity.getSubValues().size(); i++) {
									NamedContentValues ncv = entity.getSubValues().get(
											i);
									// A sub-value whose MINUTES is not an Integer throws
									// ClassCastException, which aborts the whole query through the
									// outer catch.
									Integer minutes = (Integer)ncv.values.get(Reminders.MINUTES);
									// With sub-values of 10, 30 and 60 minutes, firstRemind is 10
									// and secondRemind is 30, and the loop stops at the second.
									if (i == 0 ) {
										scheduleEntity.put("firstRemind",minutes);
									} else if (i == 1) {
										scheduleEntity.put("secondRemind",minutes);
										break;
									} else {
										break;
									}
								}
				        	}
				        	entityList.add(scheduleEntity);
						}
						
						// The list holds one object per Entity, in the order EventUtil returned
						// them.
						successCallback.invoke(entityList);
					} else {
						successCallback.invoke(null);
					}
				} catch(Exception ex) {
					// An exception on any single row discards every row already converted and
					// reports null.
					ex.printStackTrace();
					errorCallback.invoke(null);
				}
			}
		}, new Method.Action1<JSONObject>() {
			
			@Override
			public void invoke(JSONObject params) {
				// EventUtil's error payload is dropped, so the caller only sees null.
				errorCallback.invoke(null);
			}
		});
    }
	
	public static void queryScheduleCore(Activity activity, JSONObject param, 
			final Method.Action1<JSONObject> successCallback, final Method.Action1<JSONObject> errorCallback) {
    	try {
    		if(activity == null || param == null) {
    			if(errorCallback != null)
    				errorCallback.invoke(null);
    			return;
    		}
    		// A missing scheduleId throws here and reaches errorCallback(null) through the outer
    		// catch.
    		String scheduleId = param.getString("scheduleId");
    		EventUtil.getEventEntity(activity, scheduleId, new Method.Action1<List<Entity>>() {
				
				@Override
				public void invoke(List<Entity> entitys) {
					try {
						if(entitys != null && !entitys.isEmpty()) {
							
							// Only the first matching Entity is used, and any further matches are
							// ignored.
							Entity entity = entitys.get(0);
				        		JSONObject scheduleEntity = new JSONObject();
					        	// The output keys reuse the schedule* names that
					        	// insertOrUpdateCore reads.
					        	scheduleEntity.put("scheduleId", entity.getEntityValues().get(EventUtil.getAdditionalFields()));
					        	scheduleEntity.put("scheduleStartTime", entity.getEntityValues().get(Events.DTSTART));
					        	scheduleEntity.put("scheduleEndTime", entity.getEntityValues().get(Events.DTEND));
					        	scheduleEntity.put("scheduleTitle", entity.getEntityValues().get(Events.TITLE));
					        	scheduleEntity.put("scheduleDescription", entity.getEntityValues().get(Events.DESCRIPTION));
					        	scheduleEntity.put("scheduleLocation", entity.getEntityValues().get(Events.EVENT_LOCATION));
					        	// The raw ALL_DAY column value is returned, without
					        	// queryScheduleAll's conversion to a boolean.
					        	scheduleEntity.put("scheduleAllDay", entity.getEntityValues().get(Events.ALL_DAY));
					        	List<Integer> reminderList = new ArrayList<Integer>();
					        	scheduleEntity.put("reminders", reminderList);
					        	// Unlike queryScheduleAll, every reminder sub-value is collected,
					        	// in the order the Entity holds them.
					        	if (entity.getEntityValues() != null && entity.getSubValues().size() > 0) {
					        		for (int i = 0; i < entity.getSubValues().size(); i++) {
										NamedContentValues ncv = entity.getSubValues().get(i);
										Integer minutes = (Integer)ncv.values.get(Reminders.MINUTES);
										reminderList.add(minutes);
									}
					        	}
					        	
					        	scheduleEntity.put("reminders", reminderList);
					        	
					        	successCallback.invoke(scheduleEntity);
						} else {
							// No match counts as an error here, whereas queryScheduleAll reports
							// an empty result as success with null.
							errorCallback.invoke(null);
						}
					} catch(Exception ex) {
						ex.printStackTrace();
						errorCallback.invoke(null);
					}
				}
			}, new Method.Action1<JSONObject>() {
				
				@Override
				public void invoke(JSONObject params) {
					errorCallback.invoke(null);
				}
			});
    	} catch(Exception ex) {
    		if(errorCallback != null)
    			errorCallback.invoke(null);
    	}
    }

}
