/*
 * Builds the service menu entries offered for forwarding a message to an app, and the parameter
 * map handed to the discovery API when an entry runs. createForwardMenus and getForwardMenus turn
 * group template services, top-level services and second-level services into
 * ViewHolderLongClickMenu items. Each item's action either starts a ServiceModel through
 * startServiceModel or invokes a group service's action params, and both routes pass
 * createEnvironmentParams for the same message. handleContextMenuItemClick intercepts the shared
 * forward-to-app entry and opens a service selector. That selector is filtered against the
 * top-level services read when it opens.
 */
package com.quaviro.message.view.viewholder.forward;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.message.view.viewholder.MessageViewHolder;
import com.quaviro.message.view.viewholder.ViewHolderLongClickMenu;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForwardMenu {

    /**
     * Starts with the shared forward-to-app entry when any service supports params. It then adds
     * either group template services (group chat whose group has a template) or top-level
     * services. It never adds both, because hasGroupTemplate gates the second block.
     */
    public static List<ViewHolderLongClickMenu> createForwardMenus(final Context context, final DMessageModel msgEntity) {
        final List<ViewHolderLongClickMenu> items = new ArrayList<>();
        if(ServiceModel.isAnySupportParams()) {
            items.add(MessageViewHolder.getLongClickMenuForwardApp());
        }

        // Stays false for private chats and for groups not found locally, so those cases fall
        // through to the top-level services.
        boolean hasGroupTemplate = false;
        if(msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            String groupId = msgEntity.getTalkWithId();
            DGroupModel groupModel = DGroupModel.getById(groupId);
            if(groupModel != null) {
                hasGroupTemplate = groupModel.hasGroupTemplate();
                if(hasGroupTemplate) {
                    // 获取群模板服务
                    List<DGroupServiceModel> groupServiceModels = DGroupServiceModel.getListByGroupId(groupId);
                    for(final DGroupServiceModel groupServiceModel: groupServiceModels) {
                        ViewHolderLongClickMenu menu = ViewHolderLongClickMenu.createBy(groupServiceModel, new Method.Action() {
                            @Override
                            public void invoke() {
                                try {
                                    // Failures from the discovery call are caught and printed, so
                                    // a broken group service does not throw out of the menu click.
                                    ModuleApiManager.getDiscoveryApi().invoke(context, groupServiceModel.getActionParams(), createEnvironmentParams(msgEntity));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Gives group-service entries the same order value that
                        // getGroupServiceModels uses.
                        menu.setOrder(9);
                        items.add(menu);
                    }
                }
            }
        }

        if(!hasGroupTemplate) {
            List<ServiceModel> models = ServiceModel.getTopLevelServiceModels();
            if (models != null && !models.isEmpty()) {
                for (final ServiceModel model : models) {
                    final ViewHolderLongClickMenu menu = ViewHolderLongClickMenu.createBy(model, new Method.Action() {
                        @Override
                        public void invoke() {
                            startServiceModel(context, model, msgEntity);
                        }
                    });
                    // createBy can yield null for a service model, and such services get no entry.
                    if (menu != null) {
                        items.add(menu);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Returns true only for the shared forward-to-app entry, matched with equals against
     * MessageViewHolder's instance, after opening the selector. A null or any other menu returns
     * false, leaving it to the caller.
     */
    public static boolean handleContextMenuItemClick(Context context, ViewHolderLongClickMenu menu, final DMessageModel msgEntity) {
        if(menu != null && menu.equals(MessageViewHolder.getLongClickMenuForwardApp())) {
            onForwordAppClick(context, msgEntity);
            return true;
        }
        return false;
    }

    protected static void onForwordAppClick(Context context, final DMessageModel msgEntity) {
        // Read once before the selector opens and captured by the filter below.
        final List<ServiceModel> models = ServiceModel.getTopLevelServiceModels();

        ModuleApiManager.getDiscoveryApi().startServiceSelectorActivity(context, UITools.getLocaleTextResource(R.string.select_server), new Method.Action2<BaseActivity, ServiceModel>() {
            @Override
            public void invoke(BaseActivity activity, ServiceModel model) {
                startServiceModel(activity, model, msgEntity);
            }
        }, new Method.Func1<ServiceModel, Boolean>() {
            @Override
            public Boolean invoke(ServiceModel serviceModel) {

                // Example: top-level services A and B exist and A supports params. Another
                // params-supporting service C passes the filter, but A does not, since it is
                // already in the top-level list. With no top-level services, every
                // params-supporting service passes.
                if(models != null && !models.isEmpty()) {
                    return serviceModel.isSupportParams() && !models.contains(serviceModel);
                } else {
                    return serviceModel.isSupportParams();
                }
            }
        });
    }

    /**
     * The context may be the selector activity rather than the original screen.
     */
    protected static void startServiceModel(Context context, ServiceModel model, DMessageModel msgEntity) {
        ModuleApiManager.getDiscoveryApi().startService(context, model, createEnvironmentParams(msgEntity));
    }

    /**
     * Merges three sources in this order: group template services, top-level services,
     * second-level services. Top-level and second-level entries whose id equals a group entry's id
     * are dropped. Example: group ids {s1} and top-level ids {s1, s2} give [s1 from the group,
     * s2]. Ids shared between the top-level and second-level lists are not compared, so both
     * copies stay.
     */
    public static List<ViewHolderLongClickMenu> getForwardMenus(Context context, DMessageModel msgEntity) {

        List<ViewHolderLongClickMenu> allMenus =  new ArrayList<>();

        List<ViewHolderLongClickMenu> groupServiceModels = getGroupServiceModels(context, msgEntity);
        if(groupServiceModels != null && !groupServiceModels.isEmpty()) {
            allMenus.addAll(groupServiceModels);
        }

        List<ViewHolderLongClickMenu> topLevelServiceModels = getTopLevelServiceModels(context, msgEntity);
        if(topLevelServiceModels != null && !topLevelServiceModels.isEmpty()) {
            if(groupServiceModels != null && !groupServiceModels.isEmpty()) {
                for (ViewHolderLongClickMenu topLevelMenu : topLevelServiceModels) {
                    boolean isAdd = true;
                    for (ViewHolderLongClickMenu groupServiceMenu : groupServiceModels) {
                        // A group entry with a null id never suppresses another entry.
                        if (groupServiceMenu.getId() != null && groupServiceMenu.getId().equals(topLevelMenu.getId())) {
                            isAdd = false;
                            break;
                        }
                    }
                    if (isAdd) {
                        allMenus.add(topLevelMenu);
                    }
                }
            } else {
                allMenus.addAll(topLevelServiceModels);
            }
        }

        List<ViewHolderLongClickMenu> secondLevelServiceModels = getSecondLevelServiceModels(context, msgEntity);
        if(secondLevelServiceModels != null && !secondLevelServiceModels.isEmpty()) {
            if(groupServiceModels != null && !groupServiceModels.isEmpty()) {
                for (ViewHolderLongClickMenu topLevelMenu : secondLevelServiceModels) {
                    boolean isAdd = true;
                    for (ViewHolderLongClickMenu groupServiceMenu : groupServiceModels) {
                        if (groupServiceMenu.getId() != null && groupServiceMenu.getId().equals(topLevelMenu.getId())) {
                            isAdd = false;
                            break;
                        }
                    }
                    if (isAdd) {
                        allMenus.add(topLevelMenu);
                    }
                }
            } else {
                allMenus.addAll(secondLevelServiceModels);
            }
        }


        return allMenus;
    }

    //获取一级服务
    private static List<ViewHolderLongClickMenu> getTopLevelServiceModels(final Context context, final DMessageModel msgEntity){
        // Wraps each top-level service in an entry that starts it with this message's environment
        // params. Null entries are skipped, and the result is empty rather than null when no
        // services exist.
        List<ViewHolderLongClickMenu> topLevelMenus = new ArrayList<>();

        final List<ServiceModel> models = ServiceModel.getTopLevelServiceModels(null);

        if(models != null && !models.isEmpty()) {
            for (final ServiceModel model : models) {
                final ViewHolderLongClickMenu menu = ViewHolderLongClickMenu.createBy(model, new Method.Action() {
                    @Override
                    public void invoke() {
                        startServiceModel(context, model, msgEntity);
                    }
                });
                if (menu != null) {
                    topLevelMenus.add(menu);
                }
            }
        }

        return topLevelMenus;
    }

    //获取二级服务
    private static List<ViewHolderLongClickMenu> getSecondLevelServiceModels(final Context context, final DMessageModel msgEntity){
        // Same as the top-level builder, but over second-level services.
        List<ViewHolderLongClickMenu> secondLevelMenus = new ArrayList<>();

        final List<ServiceModel> models = ServiceModel.getSecondLevelServiceModels(null);

        if(models != null && !models.isEmpty()) {
            for (final ServiceModel model : models) {
                final ViewHolderLongClickMenu menu = ViewHolderLongClickMenu.createBy(model, new Method.Action() {
                    @Override
                    public void invoke() {
                        startServiceModel(context, model, msgEntity);
                    }
                });
                if (menu != null) {
                    secondLevelMenus.add(menu);
                }
            }
        }

        return secondLevelMenus;
    }

    //获取群服务
    private static List<ViewHolderLongClickMenu> getGroupServiceModels(final Context context, final DMessageModel msgEntity){
        // Returns an empty list unless the message exists, has a non-empty talkWithId, is a group
        // chat, and its group is known, has a template and has at least one service.
        List<ViewHolderLongClickMenu> menus = new ArrayList<>();

        if(msgEntity == null || TextUtils.isEmpty(msgEntity.getTalkWithId())){
            return menus;
        }

        if(msgEntity.getTalkWithType() != BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            return menus;
        }

        String groupId = msgEntity.getTalkWithId();
        DGroupModel groupModel = DGroupModel.getById(groupId);
        List<DGroupServiceModel> groupServiceModels = DGroupServiceModel.getListByGroupId(groupId);

        if(groupModel == null || groupServiceModels == null || groupServiceModels.isEmpty()) {
            return menus;
        }

        boolean hasGroupTemplate = groupModel.hasGroupTemplate();

        if(!hasGroupTemplate) {
            return menus;
        }

        for (final DGroupServiceModel groupServiceModel : groupServiceModels) {
            ViewHolderLongClickMenu menu = ViewHolderLongClickMenu.createBy(groupServiceModel, new Method.Action() {
                @Override
                public void invoke() {
                    try {
                        ModuleApiManager.getDiscoveryApi().invoke(context, groupServiceModel.getActionParams(), createEnvironmentParams(msgEntity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            menu.setOrder(9);
            menus.add(menu);
        }

        return menus;
    }

    /**
     * Returns "__text" (text messages only) and "msg_extra_arguments", a JSON string of
     * conversation fields plus a "users" array. For private chats the users are the logged-in user
     * and then the peer. For group chats they are every row from the group-user query. Other talk
     * types get no "users" key. Example: text "hi" in a private chat gives __text="hi", and JSON
     * with text, talkWithId, talkWithName, talkWithType, msgType, msgContent and two users.
     */
    protected static HashMap<String, String> createEnvironmentParams(DMessageModel msgEntity) {
        HashMap<String, String> params = new HashMap<>();
        if(msgEntity.getMsgType() == BaseMessageModel.MSG_TYPE_TEXT) {
            params.put("__text", msgEntity.getContent());
        }
        JsonObject jsonObject = new JsonObject();

        if(msgEntity.getMsgType() == BaseMessageModel.MSG_TYPE_TEXT) {
            jsonObject.addProperty("text", msgEntity.getContent());
        }

        jsonObject.addProperty("talkWithId", msgEntity.getTalkWithId());
        jsonObject.addProperty("talkWithName", msgEntity.getTalkWithName());
        jsonObject.addProperty("talkWithType", msgEntity.getTalkWithType());
        jsonObject.addProperty("msgType", msgEntity.getMsgType());
        // msgContent is added for every message type, whereas "text" is added only for text
        // messages.
        jsonObject.addProperty("msgContent", msgEntity.getContent());


        JsonArray jsonArray = new JsonArray();
        if(msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) {

            JsonObject self = new JsonObject();
            self.addProperty("userId", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
            self.addProperty("userName", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
            jsonArray.add(self);

            JsonObject user = new JsonObject();
            user.addProperty("userId", msgEntity.getTalkWithId());
            user.addProperty("userName", msgEntity.getTalkWithName());
            jsonArray.add(user);
            jsonObject.add("users", jsonArray);

        } else if(msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            List<DGroupUserRelationModel> groupUserList = DGroupUserRelationModel.getDefaultQuery(msgEntity.getTalkWithId(), null).queryList();
            for(DGroupUserRelationModel groupUser: groupUserList) {
                JsonObject userObj =  new JsonObject();
                userObj.addProperty("userId", groupUser.getUserId());
                userObj.addProperty("userName", groupUser.getName());
                jsonArray.add(userObj);
            }
            jsonObject.add("users", jsonArray);
        }
        // The whole JSON object is serialized into one string because the map holds only string
        // values.
        params.put("msg_extra_arguments", jsonObject.toString());
        return params;
    }
}
