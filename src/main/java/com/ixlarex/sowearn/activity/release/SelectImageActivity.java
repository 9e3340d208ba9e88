/*
 * Lets the user pick gallery images, or take one photo, and forwards the chosen file paths to the
 * release screen. A CursorLoader queries the external image store with the newest images first.
 * When it finishes, the grid gets a MyCursorAdapter whose selection changes enable the app bar's
 * finish button and update its title. takePicture creates the camera's target path, the path
 * survives recreation through the saved state, and on success the file is sent to the media
 * scanner. finishThisWork merges the photo and the grid selection, capped at the allowed count,
 * then returns them as a result or starts ReleaseNewsActivity.
 */
package com.ixlarex.sowearn.activity.release;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.release.adapter.MyCursorAdapter;
import com.ixlarex.sowearn.widget.AppBarFragment;
import com.ixlarex.sowearn.widget.CustomerGridFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelectImageActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>{

    private MyCursorAdapter mMyCursorAdapter;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    public static final int TAKE_PICTURE = 1;
    private Button btnFinish;
    private TextView tvTitle;
    private CustomerGridFragment mCustomerGridFragment;
    private AppBarFragment mAppBar;
    /**
     * How many images may still be picked. It is read from the "canPut" extra, defaults to 6, and
     * is counted down in finishThisWork.
     */
    private int mCanAdd;
    /**
     * Path of the file the camera was told to write. It is null when no photo is pending.
     */
    private String mPicFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        mAppBar = (AppBarFragment)getSupportFragmentManager().findFragmentById(R.id.appbar);
        mCustomerGridFragment = (CustomerGridFragment)getSupportFragmentManager().findFragmentById(R.id.image_grid_fragment);
        // Loader id 0 with this activity as callbacks, so onCreateLoader and onLoadFinished below
        // handle the query.
        getSupportLoaderManager().initLoader(0,null,this);
        mCanAdd = getIntent().getIntExtra("canPut", 6);
        // the camera may write its photo while this screen is recreated
        if (savedInstanceState != null) {
            mPicFilePath = savedInstanceState.getString("picFilePath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picFilePath", mPicFilePath);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the row id and the file path columns are read. The adapter needs the file path for
        // thumbnails and selection.
        String[] projection = {MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA};
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        return new CursorLoader(this, uri, projection, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A new adapter is built on each load result. It is given the cap so the grid itself
        // refuses picks beyond it.
        mMyCursorAdapter = new MyCursorAdapter(this, data, false, mCanAdd);
        mCustomerGridFragment.setGridAdapter(mMyCursorAdapter);

        View view = mAppBar.getView();
        // If the app bar fragment has no view yet, the button and title stay null, and the
        // listener below skips its updates.
        if(view != null) {
            btnFinish = (Button) view.findViewById(R.id.btn_finish);
            btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishThisWork();
                }
            });
            tvTitle = (TextView) view.findViewById(R.id.bar_title);
        }
        mMyCursorAdapter.setOnSelectChangedListener(new MyCursorAdapter.OnSelectChangedListener() {
            @Override
            public void onChanged(int size) {
                if(btnFinish != null) {
                    // With nothing selected, the finish button is disabled and the title asks for
                    // a pick. Otherwise the title shows the count; three picks give "( 3 )".
                    if (size == 0) {
                        if (btnFinish.isEnabled()) {
                            btnFinish.setEnabled(false);
                        }
                        tvTitle.setText("请选择图片");
                    } else {
                        if (!btnFinish.isEnabled()) {
                            btnFinish.setEnabled(true);
                        }
                        tvTitle.setText("选择了 ( " + size + " ) 张图片");
                    }
                }
            }
        });
        Toast.makeText(this, "你可以选择" + mCanAdd + "张图片", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mMyCursorAdapter.swapCursor(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful shot, the new file is broadcast to the media scanner so the gallery
        // can list it. The screen then finishes at once with that photo.
        if(TAKE_PICTURE == requestCode && RESULT_OK == resultCode) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(mPicFilePath)));
            sendBroadcast(scanIntent);
            finishThisWork();
        } else if(RESULT_OK != resultCode) {
            mPicFilePath = null;
        }
    }

    private void finishThisWork() {
        Intent releaseIntent = new Intent(this, ReleaseNewsActivity.class);
        ArrayList<String> selectedFiles = new ArrayList<String>();
        // a recreated screen may get the photo before its grid is loaded
        SparseArray<String> sparseArray = mMyCursorAdapter == null ? new SparseArray<String>() : mMyCursorAdapter.getSelectedFiles();
        if(mPicFilePath != null) {
            // The post-decrement compares before counting down. With a cap of 1, a photo and two
            // grid picks, the photo passes (1 > 0), the count drops to 0, and both grid picks are
            // skipped.
            if(mCanAdd-- > 0)
                selectedFiles.add(mPicFilePath);
        }
        for(int i = 0 ; i < sparseArray.size() ; i ++) {
            if(mCanAdd-- > 0) {
                selectedFiles.add(sparseArray.valueAt(i));
            }
        }
        releaseIntent.putExtra("selectedFiles", selectedFiles);
        // If the caller set a "request_type" extra, the list goes back as this screen's result;
        // otherwise a new release screen is opened with it.
        if(getIntent().getStringExtra("request_type") != null) {
            setResult(RESULT_OK, releaseIntent);
        } else {
            startActivity(releaseIntent);
        }
        finish();
    }

    /**
     * This does nothing unless external storage is mounted and the Pictures folder can be made.
     */
    public void takePicture() {
        // Public because the grid's camera cell calls it.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = getOutputMediaFile("SowEarn");
            if (file != null) {
                mPicFilePath = file.getPath();
            } else {
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(file);
            intent.putExtra("orientation", 0);
            // EXTRA_OUTPUT makes the camera app write the full image to this file, which
            // onActivityResult later scans and returns.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }


    /**
     * Returns a timestamped jpg path under the public Pictures/<nameDir> folder, making the folder
     * if needed. It returns null if the folder can't be made. The file itself is not created here.
     */
    private static File getOutputMediaFile(String nameDir) {
        File dirStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File mediaStorageDir = new File(dirStorage, nameDir);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(nameDir, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }

}
