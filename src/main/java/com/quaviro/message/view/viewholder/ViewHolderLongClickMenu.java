/*
 * Describes one long-press menu entry, either a fixed entry identified by its name or an entry
 * backed by a personal or group service model. Service entries are built by the createBy
 * factories, which set the type, order 9, the model and the action. Icon, id and action parameters
 * are then read from whichever model is set, the personal one first. Equality covers type, name,
 * action and extended object, which lets view holders remove or match an entry using a freshly
 * created one.
 */
package com.quaviro.message.view.viewholder;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.Util;

import java.util.Objects;

public class ViewHolderLongClickMenu {

    /**
     * Type for built-in entries, and the default when a constructor sets no type.
     */
    public static final int FIXED = 0;
    /**
     * Type for entries built from a service model by createBy.
     */
    public static final int SERVICE_MODEL = 1;

    private int type = FIXED;
    private String name;
    /**
     * Order value: 0 unless a constructor or setter gives one, and 9 for entries from createBy.
     */
    private int order;
    private Method.Action action;

    private ServiceModel serviceModel;
    private DGroupServiceModel groupServiceModel;
    /**
     * Opaque payload that takes part in equals, so two entries with the same name but different
     * payloads are distinct.
     */
    private Object extendedObject;

    public ViewHolderLongClickMenu(String name) {
        this(ViewHolderLongClickMenu.FIXED, name);
    }

    /**
     * Leaves type at its FIXED default.
     */
    public ViewHolderLongClickMenu(String name, int order) {
        this.name = name;
        this.order = order;
    }

    public ViewHolderLongClickMenu(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public ViewHolderLongClickMenu(int type, String name, int order) {
        this.type = type;
        this.name = name;
        this.order = order;
    }

    public ViewHolderLongClickMenu(int type, String name, Method.Action action, Object extendedObject) {
        this.type = type;
        this.name = name;
        this.action = action;
        this.extendedObject = extendedObject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Method.Action getAction() {
        return action;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    public void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public DGroupServiceModel getGroupServiceModel() {
        return groupServiceModel;
    }

    public void setGroupServiceModel(DGroupServiceModel groupServiceModel) {
        this.groupServiceModel = groupServiceModel;
    }

    /**
     * The personal service model wins when both are set; with neither, as for fixed entries, the
     * result is null.
     */
    public String getIcon(){
        if(serviceModel != null)
            return serviceModel.getIcon();
        else if(groupServiceModel != null)
            return groupServiceModel.getIcon();

        return null;
    }

    /**
     * Same precedence as getIcon.
     */
    public String getId(){
        if(serviceModel != null)
            return serviceModel.getId();
        else if(groupServiceModel != null)
            return groupServiceModel.getId();

        return null;
    }

    public String getActionParams(){
        if(serviceModel != null)
            return serviceModel.getActionParams();
        else if(groupServiceModel != null)
            return groupServiceModel.getActionParams();

        return null;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ViewHolderLongClickMenu setAction(Method.Action action) {
        this.action = action;
        return this;
    }

    public Object getExtendedObject() {
        return extendedObject;
    }

    public void setExtendedObject(Object extendedObject) {
        this.extendedObject = extendedObject;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewHolderLongClickMenu that = (ViewHolderLongClickMenu) o;
        return type == that.type &&
                Util.equals(name, that.name) &&
                Util.equals(action, that.action) &&
                Util.equals(extendedObject, that.extendedObject);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal entries hash alike; Objects.hash
        // needs API 19, matching the annotation.
        return Objects.hash(type, name, action, extendedObject);
    }

    /**
     * A null model yields null; otherwise a SERVICE_MODEL entry named after the service, with
     * order 9 and the given action.
     */
    public static ViewHolderLongClickMenu createBy(ServiceModel serviceModel, Method.Action action){
        if(serviceModel == null)
            return null;

        ViewHolderLongClickMenu menuItem = new ViewHolderLongClickMenu(SERVICE_MODEL, serviceModel.getName(), 9);
        menuItem.setServiceModel(serviceModel);
        menuItem.setAction(action);

        return menuItem;
    }

    /**
     * Same as the personal overload but stores the model as groupServiceModel, so getIcon, getId
     * and getActionParams fall through to it.
     */
    public static ViewHolderLongClickMenu createBy(DGroupServiceModel serviceModel, Method.Action action){
        if(serviceModel == null)
            return null;

        ViewHolderLongClickMenu menuItem = new ViewHolderLongClickMenu(SERVICE_MODEL, serviceModel.getName(), 9);
        menuItem.setGroupServiceModel(serviceModel);
        menuItem.setAction(action);

        return menuItem;
    }
}
