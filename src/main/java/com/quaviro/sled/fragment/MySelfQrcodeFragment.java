/*
 * Shows the signed-in user's card with avatar, name, post, department and a QR code, and lets the
 * user save or share the card as an image. The QR bitmap is built after the first layout pass,
 * once the image view has a width; it is made on a computation thread and set on the main thread.
 * Save and share both go through saveCardPic, which renders cardLayout to a bitmap and writes it
 * to one fixed file in the user root directory. Any failure in either action is reported as a
 * toast.
 */
package com.quaviro.sled.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.QrCodeCreator;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class MySelfQrcodeFragment extends CMBaseFragment {

    protected View backView;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView postView;
    protected TextView deptView;
    protected ImageView qrcodeView;
    protected View saveView;
    protected View shareView;
    protected View cardLayout;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myself_qrcode_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        cardLayout = findViewById(R.id.card_layout);
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        postView = (TextView) findViewById(R.id.post_view);
        deptView = (TextView) findViewById(R.id.dept_view);
        qrcodeView = (ImageView) findViewById(R.id.qrcode_view);
        saveView = findViewById(R.id.save_view);
        shareView = findViewById(R.id.share_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        setViews();
    }

    protected void setViews() {
        // Requires login info that holds a user model, since both are dereferenced directly.
        final DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        ModuleApiManager.getContactApi().setAvatar(photoView, 1, self.getUserId(), self.getName());
        nameView.setText(self.getName());
        ViewUtil.setTextVisibility(postView, self.getPostDescription());
        ViewUtil.setTextVisibility(deptView, self.getOrgName());
        // The QR size comes from the view's width, which is zero before layout. Generation
        // therefore waits for the first global layout, and the listener removes itself so it runs
        // only once.
        qrcodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                qrcodeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Observable.create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                        try {
                            // Encodes the user card action with the user id, so id 42 gives
                            // "[StartUserCard]\nid=42", with the code sized from the view's width.
                            String action = String.format("[StartUserCard]\nid=%s", self.getUserId());
                            Bitmap qrBitmap = QrCodeCreator.createCode(action, qrcodeView.getWidth());
                            emitter.onNext(qrBitmap);
                            emitter.onComplete();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                })
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Exception {
                                // observeOn delivers this on the main thread, so the view can be
                                // updated here.
                                qrcodeView.setImageBitmap(bitmap);
                            }
                        });
            }
        });
    }

    protected void onSaveClick() {
        try {
            // The toast shows the saved path substituted into the have_saved_to text.
            String cardPicPath = saveCardPic();
            Toast.makeText(getActivity2(), StringUtil.format(UITools.getLocaleTextResource(R.string.have_saved_to), cardPicPath), Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            e.printStackTrace();
            BaseApplication.Instance.postToast(CustomException.formatMessage(e, "操作失败"), Toast.LENGTH_SHORT);
        }
    }

    protected void onShareClick() {
        try {
            // Sharing always writes the card image first, so the shared file matches the card as
            // it is currently drawn.
            String cardPicPath = saveCardPic();
            File cardPicFile = new File(cardPicPath);
            ModuleApiManager.getMsgCenterApi().shareImageToChat(getActivity2(), cardPicFile, cardPicFile.getName());
        } catch (Throwable e) {
            e.printStackTrace();
            BaseApplication.Instance.postToast(CustomException.formatMessage(e, "操作失败"), Toast.LENGTH_SHORT);
        }
    }

    protected String saveCardPic() throws IOException {
        // The file name is fixed, so each save or share overwrites the previous card image.
        String userCardPath = DirectoryUtil.getUserRootDir() + "/user_card.jpg";
        // Renders cardLayout as currently laid out, writes it to the path, and passes the path to
        // FileUtil.updateGallery before returning it.
        Bitmap bm = GraphicsHelper.view2Bitmap(cardLayout);
        GraphicsHelper.saveBitmap(bm, userCardPath);
        FileUtil.updateGallery(BaseApplication.Instance, userCardPath);
        return userCardPath;
    }
}
