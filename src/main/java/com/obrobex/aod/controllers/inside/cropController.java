/*
 * Lets the user pick an image from the device or the camera, crop and rotate it, and upload it as
 * one of three kinds of photo, chosen by the type given at construction. Control runs
 * getPermissions, selectPhoto, onActivityResult, cropPhoto and startSave. That ends in an upload,
 * or for the public-photo type in addGallery and then savePub. Three panels in one layout stand
 * for the stages: source choice, cropping and description, and each stage method shows one and
 * hides the other two. The type is compared against the same constants used as request codes:
 * Request_Permission means a square icon, Request_Camera a private photo, Request_File a public
 * photo with a description.
 */
package com.obrobex.aod.controllers.inside;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.BundleMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exAlertBuilder;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exByteRequest;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.extensions.exImageRotator;
import com.obrobex.aod.extensions.exSnackBar;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for one crop-and-upload session; every stage method relies on the view fields found
 * in onAttachedtoContainer.
 */
public class cropController extends baseController
{
    /**
     * Stage panels for source choice, cropping and description entry; each stage method makes
     * exactly one of them visible.
     */
    private ViewGroup _selectBox;
    private ViewGroup _cropBox;
    private ViewGroup _descriptionBox;

    private exHeader _header;
    private exButtonComp _btn;
    /**
     * These buttons show a spinning loader while work runs, and their isRun state stops a second
     * tap from starting a parallel crop or save.
     */
    private exImageRotator _saveBtn;
    private exImageRotator _cropBtn;

    private CropImageView _cropImg;
    private EditText _edit;
    private ViewGroup _rootView;

    private boolean _isInitiated;
    /**
     * Session kind, compared against Request_Permission, Request_Camera and Request_File, so it
     * must hold 10001, 10002 or 10003, or cropPhoto backs out.
     */
    private int _type;

    /**
     * Reads the type from the "type" int key; a bundle without that key yields 0, which matches no
     * type.
     */
    public cropController(Bundle args)
    {
        super();
        _isInitiated = false;
        _type = args.getInt("type");
    }

    /**
     * Wraps the type into a bundle so both constructors store it the same way.
     */
    public cropController(int type)
    {
        this(new BundleMgr(new Bundle()).putInt("type", type).build());
    }

    private Animation _fadeIn;
    private Animation _fadeOut;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        // Inflated once and kept, so onAttachedtoContainer's findViewById lookups always hit the
        // same view tree when the view is created again.
        if(_rootView == null)
            _rootView = (ViewGroup)inflater.inflate(R.layout.controller_crop, container, false);
        return _rootView;
    }

    @Override
    protected void onAttachedtoContainer()
    {
        _header = _rootView.findViewById(R.id.header);
        _header.setTitle(Select_Source);

        _selectBox = _rootView.findViewById(R.id.box1);
        _cropBox = _rootView.findViewById(R.id.box2);
        _descriptionBox = _rootView.findViewById(R.id.box3);

        _cropBtn = _cropBox.findViewById(R.id.crop_btn_crop);
        _saveBtn = _cropBox.findViewById(R.id.crop_btn_save);
        _cropImg = _cropBox.findViewById(R.id.crop_image_source);
        _cropImg.setCompressFormat(Bitmap.CompressFormat.JPEG);
        _cropImg.setCompressQuality(100);

        _fadeIn = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.fade_in);
        _fadeOut = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.fade_out);

        // Runs on every attach, so coming back to this controller restarts at source selection
        // once permissions are granted.
        getPermissions();
    }

    /**
     * Request codes for the permission prompt and the two activity results; the same values also
     * serve as the session types read in cropPhoto and startSave.
     */
    private final int Request_Permission = 10001;
    private final int Request_File = 10002;
    private final int Request_Camera = 10003;

    /**
     * Needs both storage read and camera access. With both granted it goes straight to source
     * selection; otherwise it asks for both at once and onRequestPermissionsResult carries on.
     */
    private void getPermissions()
    {
        int permissionCheck1 = _rootView.getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheck2 = _rootView.getContext().checkSelfPermission(Manifest.permission.CAMERA);

        if(permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED)
            selectPhoto();
        else
            requestPermissions(new String[]
                    {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    }, Request_Permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results come in the order requested: storage first, then camera. An interrupted request
        // brings empty arrays, which count as denied.
        int first = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
        int second = grantResults.length > 1 ? grantResults[1] : PackageManager.PERMISSION_DENIED;

        if(requestCode == Request_Permission)
        {
            if(first == PackageManager.PERMISSION_GRANTED && second == PackageManager.PERMISSION_GRANTED)
            {
                selectPhoto();
            }
            else
            {
                // On denial the user can retry, which re-runs getPermissions and may prompt again,
                // or leave, which pops this controller.
                exAlertBuilder.create(_selectBox.getContext(), R.drawable.ic_warning_red, "Permissions Denied",
                        "Please grant all permissions. Try again?", false);
                exAlertBuilder.setNo("No", new exAlertBuilder.iOnNo()
                {
                    @Override
                    public void onNo() {
                        getActivity().onBackPressed();
                    }
                });
                exAlertBuilder.setYes("Yes", new exAlertBuilder.iOnYes()
                {
                    @Override
                    public void onYes() {
                        getPermissions();
                    }
                });
            }
        }
    }

    // step 2: get photo
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, such as a cancelled picker or camera, is ignored, and
        // the source choice stays on screen.
        switch(resultCode)
        {
            case Activity.RESULT_OK:
                switch(requestCode)
                {
                    case Request_File:
                        // If the stream can't be opened, a message says so. If it can't be decoded,
                        // decodeStream gives null, which cropPhoto rejects with a message.
                        Uri resultUri = data.getData();
                        Bitmap _bitmap;
                        try (InputStream in = getActivity().getContentResolver().openInputStream(resultUri))
                        {
                            _bitmap = BitmapFactory.decodeStream(in);
                            cropPhoto(_bitmap);
                        }
                        catch (IOException e)
                        {
                            exSnackBar.CreateAlert(_rootView, "The file you selected is not valid. Please try another photo.");
                        }
                        break;
                    case Request_Camera:
                        // The camera app hands back its image as a Bitmap in the "data" extra; a
                        // null there becomes an error message in cropPhoto.
                        Bundle extras = data.getExtras();
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                        cropPhoto(imageBitmap);
                        break;
                }
                break;
        }
    }

    private final String Select_Source = "Select Source";

    /**
     * Shows the source choice and wires its two buttons; both start another activity whose result
     * comes back through onActivityResult with the matching request code.
     */
    private void selectPhoto()
    {
        _cropBox.setVisibility(View.GONE);
        _descriptionBox.setVisibility(View.GONE);
        _selectBox.setVisibility(View.VISIBLE);
        _header.setTitle(Select_Source);

        _selectBox.findViewById(R.id.btn_local).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks for any image type stored on the device, offered through a chooser so the
                // user picks the app.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(Intent.createChooser(intent, "Select Image"), Request_File);
            }
        });

        _selectBox.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Launches the camera only if some app can handle the capture intent; otherwise
                // the tap does nothing.
                if (takePictureIntent.resolveActivity(_selectBox.getContext().getPackageManager()) != null)
                    startActivityForResult(takePictureIntent, Request_Camera);
            }
        });
    }

    /**
     * Enters the crop stage for a fresh bitmap. Each call sets the button listeners again,
     * replacing the earlier ones, so reset always refers to the latest bitmap.
     */
    private void cropPhoto(Bitmap _bitmap)
    {
        // A null or zero-size bitmap stops here and leaves the current stage showing.
        if(_bitmap == null || _bitmap.getByteCount() <= 0)
        {
            exSnackBar.CreateAlert(_rootView, "The file you selected is not valid. Please try another photo.");
            return;
        }

        _descriptionBox.setVisibility(View.GONE);
        _selectBox.setVisibility(View.GONE);
        _cropBox.setVisibility(View.VISIBLE);

        // The title follows the type: 10001 profile icon, 10003 private photo, 10002 public photo.
        // Any other type pops the controller.
        if(_type == Request_Permission)
            _header.setTitle("Upload Profile Icon");
        else if(_type == Request_Camera)
            _header.setTitle("Upload Private Photo");
        else if(_type == Request_File)
            _header.setTitle("Upload Public Photo");
        else
            getActivity().onBackPressed();

        // Icons use a fixed square frame capped at 500 px wide; both photo types use a free frame
        // capped at 700 px. An unknown type leaves _maxWidth and the crop mode unchanged.
        if(_type == Request_Permission)
        {
            _cropImg.setCropMode(CropImageView.CropMode.SQUARE);
            _maxWidth = 500;
        }
        else if(_type == Request_Camera)
        {
            _cropImg.setCropMode(CropImageView.CropMode.FREE);
            _maxWidth = 700;
        }
        else if(_type == Request_File)
        {
            _cropImg.setCropMode(CropImageView.CropMode.FREE);
            _maxWidth = 700;
        }

        _cropImg.setImageBitmap(_bitmap);
        // Goes back to the source choice; the header keeps the crop-stage title until a new image
        // arrives.
        _cropBox.findViewById(R.id.crop_btn_pick).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _descriptionBox.setVisibility(View.GONE);
                _cropBox.setVisibility(View.GONE);
                _selectBox.setVisibility(View.VISIBLE);
            }
        });

        _cropBox.findViewById(R.id.crop_btn_reset).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Restores the bitmap this call received, undoing any in-place crops made with the
                // crop button.
                _cropImg.setImageBitmap(_bitmap);
            }
        });

        _cropBox.findViewById(R.id.crop_btn_rotate_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _cropImg.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
            }
        });

        _cropBox.findViewById(R.id.crop_btn_rotate_right).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _cropImg.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            }
        });

        _cropBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(_cropBtn.isRun())
                    return;

                _cropBtn.rotate(R.drawable.ic_loader_white);
                // Crops asynchronously and shows the result in place, so the user can crop again
                // and again. On error the image stays as it was and only the spinner stops.
                _cropImg.cropAsync(new CropCallback()
                {
                    @Override
                    public void onSuccess(Bitmap cropped)
                    {
                        _cropImg.setImageBitmap(cropped);
                        _cropBtn.stop();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        _cropBtn.stop();
                    }
                });
            }
        });

        _saveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startSave();
            }
        });
    }

    /**
     * Written by cropPhoto and read by startSave: the cap on output size in pixels.
     */
    private int _maxWidth;

    /**
     * Checks the crop frame, sets the output size, crops, then routes the result by type. The
     * spinner on _saveBtn acts as a lock only while cropping; it is stopped as soon as the crop
     * finishes, before any upload starts.
     */
    private void startSave()
    {
        if(_saveBtn.isRun())
            return;
        else
            _saveBtn.rotate(R.drawable.ic_loader_white);

        // The shape check uses the frame in the image's own pixels. For example, 800x300 gives
        // ratio 2.67 and is rejected as too wide; 300x700 gives inverse 2.33 and is too narrow;
        // 600x400 gives 1.5 and 0.67 and passes.
        RectF cropRect = _cropImg.getActualCropRect();
        double ratio = cropRect.width() / cropRect.height();
        double inverse = cropRect.height() / cropRect.width();

        // Icons are square, so only the width is capped: a 320 px frame keeps 320, and a 900 px
        // frame is scaled to 500.
        if(_type == Request_Permission)
        {
            if(_maxWidth > cropRect.width())
                _cropImg.setOutputWidth((int) cropRect.width());
            else
                _cropImg.setOutputWidth(_maxWidth);
        }
        else
        {
            if(ratio >= 2)
            {
                exSnackBar.CreateAlert(_cropBox, "Your cropped image is too wide.");
                _saveBtn.stop();
                return;
            }
            else if(inverse >= 2)
            {
                exSnackBar.CreateAlert(_cropBox, "Your cropped image is too narrow.");
                _saveBtn.stop();
                return;
            }

            // Photos are limited to _maxWidth on both sides.
            _cropImg.setOutputMaxSize(_maxWidth, _maxWidth);
        }

        _saveBtn.rotate(R.drawable.ic_loader_white);
        _cropImg.cropAsync(new CropCallback()
        {
            @Override
            public void onSuccess(Bitmap cropped)
            {
                _saveBtn.stop();

                // Private photos and icons are uploaded at once; public photos go to the
                // description stage first.
                switch(_type)
                {
                    case Request_Camera:
                        // Compressed before the request is built, so getByteData returns bytes
                        // already held in the stream.
                        final ByteArrayOutputStream _stream = new ByteArrayOutputStream();
                        cropped.compress(Bitmap.CompressFormat.WEBP, _cropBox.getContext().getResources().getInteger(R.integer.webp_compress_rate), _stream);

                        // The reply must be a JSON object. It is passed to the controller found
                        // under "meController", if any, and then this controller is popped. A body
                        // that does not parse shows an error and keeps the crop stage.
                        exByteRequest request = new exByteRequest("apiin/dd", new Response.Listener<NetworkResponse>()
                        {
                            @Override
                            public void onResponse(NetworkResponse response)
                            {
                                try
                                {
                                    String text = new String(response.data);
                                    JSONObject json = new JSONObject(text);

                                    baseController controller = MainActivity.getController(_rootView, "meController");
                                    if(controller != null)
                                        ((meController)controller).onNewPvtPhoto(json);
                                    getActivity().onBackPressed();

                                }
                                catch (JSONException e)
                                {
                                    _saveBtn.stop();
                                    exSnackBar.CreateAlert(_cropBox, "Failed to save your private photo.");
                                }
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                _saveBtn.stop();
                                WebMgr.handleVolleyError(_cropBox, error);
                            }
                        }){
                            // No text fields; the image goes as the multipart part "avatar".
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                return params;
                            }
                            @Override
                            protected Map<String, DataPart> getByteData() {
                                Map<String, DataPart> params = new HashMap<>();
                                params.put("avatar", new DataPart("photo.webp", _stream.toByteArray(), "image/webp"));
                                return params;
                            }
                        };

                        exApplication.Request_Queue.add(request);
                        break;
                    case Request_File:
                        addGallery(cropped);
                        break;
                    case Request_Permission:
                        final ByteArrayOutputStream _stream2 = new ByteArrayOutputStream();
                        cropped.compress(Bitmap.CompressFormat.WEBP, _cropBox.getContext().getResources().getInteger(R.integer.webp_compress_rate), _stream2);

                        exByteRequest request1 = new exByteRequest("apiin/de", new Response.Listener<NetworkResponse>()
                        {
                            @Override
                            public void onResponse(NetworkResponse response)
                            {
                                // Success here means a body of exactly "true". The local cropped
                                // bitmap, not a server reply, is passed on as the new icon.
                                String text = new String(response.data);
                                if(text.equals("true"))
                                {
                                    baseController controller = MainActivity.getController(_rootView, "meController");
                                    if(controller != null)
                                        ((meController)controller).onNewIcon(cropped);
                                    getActivity().onBackPressed();
                                }
                                else
                                {
                                    exSnackBar.CreateAlert(_cropBox, "Failed to save your icon photo.");
                                }
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                _saveBtn.stop();
                                WebMgr.handleVolleyError(_cropBox, error);
                            }
                        }){
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                return params;
                            }
                            @Override
                            protected Map<String, DataPart> getByteData() {
                                Map<String, DataPart> params = new HashMap<>();
                                params.put("avatar", new DataPart("photo.webp", _stream2.toByteArray(), "image/webp"));
                                return params;
                            }
                        };

                        exApplication.Request_Queue.add(request1);
                        break;
                }
            }

            @Override
            public void onError(Throwable e)
            {
                _saveBtn.stop();
            }
        });
    }

    /**
     * Shows the cropped image with a text field; the button sends both through savePub.
     */
    private void addGallery(Bitmap _bitmap)
    {
        _cropBox.setVisibility(View.GONE);
        _selectBox.setVisibility(View.GONE);
        _descriptionBox.setVisibility(View.VISIBLE);
        _header.setTitle("Add Description");

        ImageView _img = _descriptionBox.findViewById(R.id.img);
        _img.setImageBitmap(_bitmap);

        _edit = _descriptionBox.findViewById(R.id.edit);

        _btn = _descriptionBox.findViewById(R.id.btn);
        _btn.addOnButtonClick(new exButtonComp.iOnButtonClick()
        {
            @Override
            public void onButtonClick(exButtonComp comp)
            {
                savePub(_bitmap);
            }
        });
    }

    /**
     * Posts the image with the description. The button's rotating state blocks double submits. On
     * a parse or network failure it stops with the error animation; on success the controller is
     * popped.
     */
    private void savePub(Bitmap bitmap)
    {
        if(_btn.isRotating())
            return;
        else
            _btn.startRotation();

        final ByteArrayOutputStream _stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, _descriptionBox.getContext().getResources().getInteger(R.integer.webp_compress_rate), _stream);

        exByteRequest request = new exByteRequest("apiin/dc", new Response.Listener<NetworkResponse>()
        {
            @Override
            public void onResponse(NetworkResponse response)
            {
                try
                {
                    String text = new String(response.data);
                    JSONObject json = new JSONObject(text);

                    baseController controller = MainActivity.getController(_rootView, "meController");
                    if(controller != null)
                        ((meController)controller).onNewPubPhoto(json);
                    getActivity().onBackPressed();
                }
                catch (JSONException e)
                {
                    _btn.stopErrorRotation();
                    exSnackBar.CreateAlert(_descriptionBox, "Failed to save your public photo.");
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                _btn.stopErrorRotation();
                WebMgr.handleVolleyError(_descriptionBox, error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Leading and trailing whitespace is removed, so a blank field sends an empty
                // description.
                params.put("description", _edit.getText().toString().trim());
                return params;
            }
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("avatar", new DataPart("photo.webp", _stream.toByteArray(), "image/webp"));
                return params;
            }
        };

        exApplication.Request_Queue.add(request);
    }
}
