/*
 * Describes one DBFlow database, named AppDatabase, and ties 32 model classes to it. The
 * constructor does all the wiring against a shared DatabaseHolder. It first tells the holder that
 * each model class belongs to this database. It then fills the inherited collections with each
 * class, its table name and a row adapter, and finally adds container adapters for 20 of the 32
 * classes. The getters below return fixed settings, and createHelper builds the open helper from
 * this same definition, so the name, version and flags it sees are the ones returned here.
 */
package com.raizlabs.android.dbflow.config;

import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.ApplyFriendUserModel_Adapter;
import com.quaviro.sled.model.ApplyFriendUserModel_Container;
import com.quaviro.sled.model.BusinessConfigsModel;
import com.quaviro.sled.model.BusinessConfigsModel_Adapter;
import com.quaviro.sled.model.BusinessConfigsModel_Container;
import com.quaviro.sled.model.ChatConversationCategoryModel;
import com.quaviro.sled.model.ChatConversationCategoryModel_Adapter;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DAccountModel_Adapter;
import com.quaviro.sled.model.DAccountModel_Container;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.model.DBlogLabelModel_Adapter;
import com.quaviro.sled.model.DBlogLabelModel_Container;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DChatConversationModel_Adapter;
import com.quaviro.sled.model.DEmptyAvatarModel;
import com.quaviro.sled.model.DEmptyAvatarModel_Adapter;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DEnterpriseModel_Adapter;
import com.quaviro.sled.model.DEnterpriseModel_Container;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupModel_Adapter;
import com.quaviro.sled.model.DGroupModel_Container;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.DGroupServiceModel_Adapter;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DGroupSilentModel_Adapter;
import com.quaviro.sled.model.DGroupSilentModel_Container;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DGroupUserRelationModel_Adapter;
import com.quaviro.sled.model.DInteractionNodeModel;
import com.quaviro.sled.model.DInteractionNodeModel_Adapter;
import com.quaviro.sled.model.DLocationShareMemberModel;
import com.quaviro.sled.model.DLocationShareMemberModel_Adapter;
import com.quaviro.sled.model.DLocationShareMemberModel_Container;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.DLocationShareSessionModel_Adapter;
import com.quaviro.sled.model.DLocationShareSessionModel_Container;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DLoginCookieModel_Adapter;
import com.quaviro.sled.model.DLoginCookieModel_Container;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Adapter;
import com.quaviro.sled.model.DMessageModel_Container;
import com.quaviro.sled.model.DMsgStickModel;
import com.quaviro.sled.model.DMsgStickModel_Adapter;
import com.quaviro.sled.model.DMsgVoiceConvertTextModel;
import com.quaviro.sled.model.DMsgVoiceConvertTextModel_Adapter;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DOrganizationModel_Adapter;
import com.quaviro.sled.model.DOrganizationModel_Container;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.DReadReceiptMessage_Adapter;
import com.quaviro.sled.model.DReadReceiptMessage_Container;
import com.quaviro.sled.model.DSendPackage;
import com.quaviro.sled.model.DSendPackage_Adapter;
import com.quaviro.sled.model.DSendPackage_Container;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.model.DSignInModel_Adapter;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Adapter;
import com.quaviro.sled.model.DUserModel_Container;
import com.quaviro.sled.model.DUserOrgRelationModel;
import com.quaviro.sled.model.DUserOrgRelationModel_Adapter;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.model.DUsersBlackListModel_Adapter;
import com.quaviro.sled.model.DUsersBlackListModel_Container;
import com.quaviro.sled.model.DeleteAfterReadMessageModel;
import com.quaviro.sled.model.DeleteAfterReadMessageModel_Adapter;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.model.GroupInviteModel_Adapter;
import com.quaviro.sled.model.GroupInviteModel_Container;
import com.quaviro.sled.model.MultiThreadDownloadModel;
import com.quaviro.sled.model.MultiThreadDownloadModel_Adapter;
import com.quaviro.sled.model.MultiThreadDownloadModel_Container;
import com.quaviro.sled.model.RobotsModel;
import com.quaviro.sled.model.RobotsModel_Adapter;
import com.quaviro.sled.model.RobotsModel_Container;
import com.quaviro.sled.model.UdsModule;
import com.quaviro.sled.model.UdsModule_Adapter;
import com.quaviro.sled.model.UdsModule_Container;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.quaviro.sled.model.UploadFileBlockModel_Adapter;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

/**
 * Declares no fields of its own; every registration goes into collections inherited from
 * BaseDatabaseDefinition, which the constructor fills once.
 */
public class AppDatabaseAppDatabase_Database extends BaseDatabaseDefinition {

    /**
     * The holder passed in is both written to and handed to every adapter and container built
     * here, so they all share one registry. A class added to one block but not the others is only
     * partly registered, so a new model needs its holder line, its models, table-name and adapter
     * lines, and a container line if it should have one.
     */
    public AppDatabaseAppDatabase_Database(DatabaseHolder holder) {
        super();
        // This block runs before any adapter is created and lists the same 32 classes as the
        // models block below, in the same order; passing this ties each class to AppDatabase,
        // while GlobalDatabase registers its own two classes separately.
        holder.putDatabaseForTable(DLocationShareSessionModel.class, this);
        holder.putDatabaseForTable(DSendPackage.class, this);
        holder.putDatabaseForTable(DUsersBlackListModel.class, this);
        holder.putDatabaseForTable(UploadFileBlockModel.class, this);
        holder.putDatabaseForTable(DeleteAfterReadMessageModel.class, this);
        holder.putDatabaseForTable(DLoginCookieModel.class, this);
        holder.putDatabaseForTable(RobotsModel.class, this);
        holder.putDatabaseForTable(DUserModel.class, this);
        holder.putDatabaseForTable(DSignInModel.class, this);
        holder.putDatabaseForTable(DReadReceiptMessage.class, this);
        holder.putDatabaseForTable(ApplyFriendUserModel.class, this);
        holder.putDatabaseForTable(DOrganizationModel.class, this);
        holder.putDatabaseForTable(UdsModule.class, this);
        holder.putDatabaseForTable(DUserOrgRelationModel.class, this);
        holder.putDatabaseForTable(DGroupUserRelationModel.class, this);
        holder.putDatabaseForTable(DChatConversationModel.class, this);
        holder.putDatabaseForTable(BusinessConfigsModel.class, this);
        holder.putDatabaseForTable(ChatConversationCategoryModel.class, this);
        holder.putDatabaseForTable(DMessageModel.class, this);
        holder.putDatabaseForTable(MultiThreadDownloadModel.class, this);
        holder.putDatabaseForTable(DMsgVoiceConvertTextModel.class, this);
        holder.putDatabaseForTable(DAccountModel.class, this);
        holder.putDatabaseForTable(GroupInviteModel.class, this);
        holder.putDatabaseForTable(DEnterpriseModel.class, this);
        holder.putDatabaseForTable(DInteractionNodeModel.class, this);
        holder.putDatabaseForTable(DGroupSilentModel.class, this);
        holder.putDatabaseForTable(DGroupModel.class, this);
        holder.putDatabaseForTable(DLocationShareMemberModel.class, this);
        holder.putDatabaseForTable(DBlogLabelModel.class, this);
        holder.putDatabaseForTable(DEmptyAvatarModel.class, this);
        holder.putDatabaseForTable(DGroupServiceModel.class, this);
        holder.putDatabaseForTable(DMsgStickModel.class, this);
        // Each model then gets three lines: it joins the models collection, its table name is
        // mapped back to the class, and an adapter built with the shared holder is stored under
        // the class. The table-name key is written out by hand and is not derived from the class
        // name, so the string and the class must be kept in step when either changes.
        models.add(DLocationShareSessionModel.class);
        modelTableNames.put("LocationShareSession", DLocationShareSessionModel.class);
        modelAdapters.put(DLocationShareSessionModel.class, new DLocationShareSessionModel_Adapter(holder));
        models.add(DSendPackage.class);
        modelTableNames.put("SendPackage", DSendPackage.class);
        modelAdapters.put(DSendPackage.class, new DSendPackage_Adapter(holder));
        models.add(DUsersBlackListModel.class);
        // Unlike most keys here, this one keeps the D prefix: "DUsersBlackList", not
        // "UsersBlackList".
        modelTableNames.put("DUsersBlackList", DUsersBlackListModel.class);
        modelAdapters.put(DUsersBlackListModel.class, new DUsersBlackListModel_Adapter(holder));
        models.add(UploadFileBlockModel.class);
        modelTableNames.put("UploadFileBlock", UploadFileBlockModel.class);
        modelAdapters.put(UploadFileBlockModel.class, new UploadFileBlockModel_Adapter(holder));
        models.add(DeleteAfterReadMessageModel.class);
        modelTableNames.put("DeleteAfterReadMessage", DeleteAfterReadMessageModel.class);
        modelAdapters.put(DeleteAfterReadMessageModel.class, new DeleteAfterReadMessageModel_Adapter(holder));
        models.add(DLoginCookieModel.class);
        modelTableNames.put("LoginCookie", DLoginCookieModel.class);
        modelAdapters.put(DLoginCookieModel.class, new DLoginCookieModel_Adapter(holder));
        models.add(RobotsModel.class);
        // This key keeps the Model suffix, as do "GroupSilentModel" and "BlogLabelModel" below,
        // while most other keys drop it.
        modelTableNames.put("RobotsModel", RobotsModel.class);
        modelAdapters.put(RobotsModel.class, new RobotsModel_Adapter(holder));
        models.add(DUserModel.class);
        // Here the key drops both the D prefix and the Model suffix: a lookup of "User" yields
        // DUserModel, and "DUserModel" is not a key set by this line.
        modelTableNames.put("User", DUserModel.class);
        modelAdapters.put(DUserModel.class, new DUserModel_Adapter(holder));
        models.add(DSignInModel.class);
        modelTableNames.put("SignIn", DSignInModel.class);
        modelAdapters.put(DSignInModel.class, new DSignInModel_Adapter(holder));
        models.add(DReadReceiptMessage.class);
        modelTableNames.put("ReadReceiptMessage", DReadReceiptMessage.class);
        modelAdapters.put(DReadReceiptMessage.class, new DReadReceiptMessage_Adapter(holder));
        models.add(ApplyFriendUserModel.class);
        modelTableNames.put("ApplyFriendUser", ApplyFriendUserModel.class);
        modelAdapters.put(ApplyFriendUserModel.class, new ApplyFriendUserModel_Adapter(holder));
        models.add(DOrganizationModel.class);
        modelTableNames.put("Organization", DOrganizationModel.class);
        modelAdapters.put(DOrganizationModel.class, new DOrganizationModel_Adapter(holder));
        models.add(UdsModule.class);
        // This key is lower case with an underscore, so only the exact string "uds_modules"
        // resolves to UdsModule.
        modelTableNames.put("uds_modules", UdsModule.class);
        modelAdapters.put(UdsModule.class, new UdsModule_Adapter(holder));
        models.add(DUserOrgRelationModel.class);
        modelTableNames.put("UserOrgRelation", DUserOrgRelationModel.class);
        modelAdapters.put(DUserOrgRelationModel.class, new DUserOrgRelationModel_Adapter(holder));
        models.add(DGroupUserRelationModel.class);
        // The key puts the words in a different order from the class name: "Rela_GroupUser" maps
        // to DGroupUserRelationModel.
        modelTableNames.put("Rela_GroupUser", DGroupUserRelationModel.class);
        modelAdapters.put(DGroupUserRelationModel.class, new DGroupUserRelationModel_Adapter(holder));
        models.add(DChatConversationModel.class);
        modelTableNames.put("ChatConversation", DChatConversationModel.class);
        modelAdapters.put(DChatConversationModel.class, new DChatConversationModel_Adapter(holder));
        models.add(BusinessConfigsModel.class);
        modelTableNames.put("BusinessConfigs", BusinessConfigsModel.class);
        modelAdapters.put(BusinessConfigsModel.class, new BusinessConfigsModel_Adapter(holder));
        models.add(ChatConversationCategoryModel.class);
        modelTableNames.put("ChatConversationCategory", ChatConversationCategoryModel.class);
        modelAdapters.put(ChatConversationCategoryModel.class, new ChatConversationCategoryModel_Adapter(holder));
        models.add(DMessageModel.class);
        // The key is "new_message", so a table-name lookup for "Message" does not reach
        // DMessageModel through this entry.
        modelTableNames.put("new_message", DMessageModel.class);
        modelAdapters.put(DMessageModel.class, new DMessageModel_Adapter(holder));
        models.add(MultiThreadDownloadModel.class);
        modelTableNames.put("MultiThreadDownload", MultiThreadDownloadModel.class);
        modelAdapters.put(MultiThreadDownloadModel.class, new MultiThreadDownloadModel_Adapter(holder));
        models.add(DMsgVoiceConvertTextModel.class);
        modelTableNames.put("MsgVoiceConvertText", DMsgVoiceConvertTextModel.class);
        modelAdapters.put(DMsgVoiceConvertTextModel.class, new DMsgVoiceConvertTextModel_Adapter(holder));
        models.add(DAccountModel.class);
        // DAccountModel is keyed as "NewAccount", not "Account".
        modelTableNames.put("NewAccount", DAccountModel.class);
        modelAdapters.put(DAccountModel.class, new DAccountModel_Adapter(holder));
        models.add(GroupInviteModel.class);
        modelTableNames.put("GroupInvite", GroupInviteModel.class);
        modelAdapters.put(GroupInviteModel.class, new GroupInviteModel_Adapter(holder));
        models.add(DEnterpriseModel.class);
        modelTableNames.put("Enterprise", DEnterpriseModel.class);
        modelAdapters.put(DEnterpriseModel.class, new DEnterpriseModel_Adapter(holder));
        models.add(DInteractionNodeModel.class);
        modelTableNames.put("InteractionNode", DInteractionNodeModel.class);
        modelAdapters.put(DInteractionNodeModel.class, new DInteractionNodeModel_Adapter(holder));
        models.add(DGroupSilentModel.class);
        modelTableNames.put("GroupSilentModel", DGroupSilentModel.class);
        modelAdapters.put(DGroupSilentModel.class, new DGroupSilentModel_Adapter(holder));
        models.add(DGroupModel.class);
        // The key is plural, "Groups", while the class name is singular.
        modelTableNames.put("Groups", DGroupModel.class);
        modelAdapters.put(DGroupModel.class, new DGroupModel_Adapter(holder));
        models.add(DLocationShareMemberModel.class);
        modelTableNames.put("LocationShareMember", DLocationShareMemberModel.class);
        modelAdapters.put(DLocationShareMemberModel.class, new DLocationShareMemberModel_Adapter(holder));
        models.add(DBlogLabelModel.class);
        modelTableNames.put("BlogLabelModel", DBlogLabelModel.class);
        modelAdapters.put(DBlogLabelModel.class, new DBlogLabelModel_Adapter(holder));
        models.add(DEmptyAvatarModel.class);
        modelTableNames.put("EmptyAvatar", DEmptyAvatarModel.class);
        modelAdapters.put(DEmptyAvatarModel.class, new DEmptyAvatarModel_Adapter(holder));
        models.add(DGroupServiceModel.class);
        modelTableNames.put("GroupService", DGroupServiceModel.class);
        modelAdapters.put(DGroupServiceModel.class, new DGroupServiceModel_Adapter(holder));
        models.add(DMsgStickModel.class);
        modelTableNames.put("MsgStick", DMsgStickModel.class);
        modelAdapters.put(DMsgStickModel.class, new DMsgStickModel_Adapter(holder));
        // Container adapters are added for 20 of the 32 models, in an order unrelated to the
        // blocks above. The other 12, such as DSignInModel, DChatConversationModel and
        // DMsgStickModel, get only a plain adapter, and this definition registers no container
        // adapter for them.
        modelContainerAdapters.put(DSendPackage.class, new DSendPackage_Container(holder));
        modelContainerAdapters.put(DMessageModel.class, new DMessageModel_Container(holder));
        modelContainerAdapters.put(DLoginCookieModel.class, new DLoginCookieModel_Container(holder));
        modelContainerAdapters.put(DGroupModel.class, new DGroupModel_Container(holder));
        modelContainerAdapters.put(RobotsModel.class, new RobotsModel_Container(holder));
        modelContainerAdapters.put(DAccountModel.class, new DAccountModel_Container(holder));
        modelContainerAdapters.put(GroupInviteModel.class, new GroupInviteModel_Container(holder));
        modelContainerAdapters.put(DLocationShareMemberModel.class, new DLocationShareMemberModel_Container(holder));
        modelContainerAdapters.put(DEnterpriseModel.class, new DEnterpriseModel_Container(holder));
        modelContainerAdapters.put(DBlogLabelModel.class, new DBlogLabelModel_Container(holder));
        modelContainerAdapters.put(BusinessConfigsModel.class, new BusinessConfigsModel_Container(holder));
        modelContainerAdapters.put(DOrganizationModel.class, new DOrganizationModel_Container(holder));
        modelContainerAdapters.put(DUserModel.class, new DUserModel_Container(holder));
        modelContainerAdapters.put(ApplyFriendUserModel.class, new ApplyFriendUserModel_Container(holder));
        modelContainerAdapters.put(DLocationShareSessionModel.class, new DLocationShareSessionModel_Container(holder));
        modelContainerAdapters.put(DReadReceiptMessage.class, new DReadReceiptMessage_Container(holder));
        modelContainerAdapters.put(UdsModule.class, new UdsModule_Container(holder));
        modelContainerAdapters.put(MultiThreadDownloadModel.class, new MultiThreadDownloadModel_Container(holder));
        modelContainerAdapters.put(DUsersBlackListModel.class, new DUsersBlackListModel_Container(holder));
        modelContainerAdapters.put(DGroupSilentModel.class, new DGroupSilentModel_Container(holder));
    }

    /**
     * The version handed to the open helper, the one AppDatabase declares. Changing it affects how
     * the helper treats a database that already exists.
     */
    @Override
    public int getDatabaseVersion() {
        // GlobalDatabase also returns 3, but the two values are written separately, so raising one
        // leaves the other unchanged.
        return 3;
    }

    @Override
    public String getDatabaseName() {
        // This is the name the helper opens; changing it points the app at a different database,
        // and nothing in this definition copies rows stored under the old name.
        return "AppDatabase";
    }

    @Override
    public boolean isForeignKeysSupported() {
        // False here, so the helper is not asked to turn on SQLite foreign key enforcement for
        // this database.
        return false;
    }

    @Override
    public boolean areConsistencyChecksEnabled() {
        // With consistency checks off, this definition requests no integrity check when the
        // database is opened.
        return false;
    }

    @Override
    public boolean backupEnabled() {
        // Backup stays off, so this definition asks the helper to keep no backup copy of the
        // database.
        return false;
    }

    @Override
    public boolean isInMemory() {
        // False means the database is stored under the name above rather than held only in memory,
        // so its contents outlive the process.
        return false;
    }

    @Override
    public OpenHelper createHelper() {
        // The helper receives this definition, from which it reads the name, version and flags
        // above, together with the listener inherited from BaseDatabaseDefinition.
        return new FlowSQLiteOpenHelper(this, internalHelperListener);
    }
}
