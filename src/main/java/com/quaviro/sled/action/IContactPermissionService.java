package com.quaviro.sled.action;

import com.quaviro.sled.bean.ContactResultBean;
import com.quaviro.sled.bean.TimesLinkDataWrapper;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 对外服务 - 通讯录 - 读取配置权限
 * Contact Permission Service
 */
public interface IContactPermissionService {

    /**
     * 获取当前通讯录共享权限配置
     * get current contact permission
     */
    @GET("contact/permisstion/get")
    Call<ContactResultBean> getContactPermission(@Header("Authorization") String token);

    /**
     * 保存访问临时好友
     * access temp friend
     */
    @FormUrlEncoded
    @POST("userFriend/saveFriend")
    Call<TimesLinkDataWrapper> accessTempFriend(@Header("Authorization") String token, @Field("friendId") String friendId);

}
