/*
 * Gets an image from the camera or the gallery, lets the user optionally crop it, then shrinks it,
 * Base64-encodes it and uploads it through app.EnviaArquivo, or skips the upload. The outcome is
 * returned either as a broadcast or as the activity result. TirarFoto and EscolherFoto start
 * external activities. onActivityResult makes sure a temp file exists at mCurrentPhotoPath and
 * calls IniciaEdicao, which loads the image into the CropImageView. IniciaGravacao is called
 * directly for a camera photo without mandatory crop, or from the OK button, and does the work on
 * a worker thread before posting the result to the main thread. The fields origemImagem,
 * cropAtivado, mCurrentPhotoPath and resultado carry state between these steps, and
 * createImageFile must run before anything writes to mCurrentPhotoPath.
 */
package movi.componentes.objetos;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.theartofdev.edmodo.cropper.CropImageView;

import componentes.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.classes.StatusBarColorStack;
import movi.componentes.inicializacao;

public class actImportaImagem extends ExtendedActivity implements  ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Decides whether IniciaEdicao loads from imageURI or from the local file, and whether
     * IniciaGravacao reads the orientation from EXIF or from MediaStore.
     */
    public enum TOrigemImagem {Camera, Galeria};

    private View progress;

    private RelativeLayout rlCrop;
    private CropImageView cropImage;
    private ImageView btnCrop;
    /**
     * When true, the crop overlay is shown and the OK button replaces the file with the cropped
     * bitmap. It starts equal to cortarObrigatorio and btnCrop toggles it.
     */
    private boolean cropAtivado;

    private TOrigemImagem origemImagem;
    private LinearLayout pnlOk;

    private boolean ignorarUpload;
    /**
     * Absolute path of the temp JPEG made by createImageFile. The camera writes into it, the
     * cropped or gallery bitmap is written over it, and ReduzImagem rewrites it in place before it
     * is encoded.
     */
    private String mCurrentPhotoPath;
    private Bitmap bitmapToConvert;
    private String tipoArquivo = "";
    /**
     * Rotation in degrees handed to ReduzImagem; it is filled from EXIF for camera photos and from
     * MediaStore for gallery images.
     */
    private int bitmapOrientation;
    private boolean altaQualidade = false;
    private String broadcastName;
    private boolean cortarObrigatorio;
    private boolean gerarPacote;

    private Handler update;
    private Handler handlerOk;
    private Handler handlerEdicao;

    private Uri imageURI;

    private Aplicacao app;

    private double idRegistro;
    private double idPacote;
    /**
     * Assigned on the worker thread in IniciaGravacao and read in the runnable it posts to the
     * main thread.
     */
    private Geral.TEnviaArquivoResultado resultado;
    private Geral.TEnviaArquivoTabela tabela;
    private Geral.TEnviaArquivoColuna coluna;

    /**
     * Set to false when IniciaGravacao starts, which disables the back button from then on.
     */
    private boolean permiteSair = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_importa_imagem);

        setStatusBarColor(StatusBarColorStack.WhiteTitle);

        // If the application reports itself inactive, the screen closes before any extras are
        // read.
        if (!((inicializacao) getApplicationContext()).getAppAtivo()){
            finish();
            return;
        }

        boolean abrirCamera = false;

        Geral.TModuloApp modulo = Geral.TModuloApp.Geral;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // TIPO_MODULO, TABELA and COLUNA are enum ordinals; getInt returns 0 when a key is
            // absent, which selects the first constant.
            modulo = Geral.TModuloApp.values()[extras.getInt("TIPO_MODULO")];
            tipoArquivo = extras.getString("TIPO_ARQUIVO");
            altaQualidade = extras.getBoolean("ALTA_QUALIDADE", false);
            cortarObrigatorio = extras.getBoolean("CROP", false);
            abrirCamera = extras.getBoolean("ABRIR_CAMERA", false);
            broadcastName = extras.getString("BROADCAST_NAME", "");
            idPacote = extras.getDouble("ID_PACOTE", 0);
            tabela = Geral.TEnviaArquivoTabela.values()[extras.getInt("TABELA")];
            coluna = Geral.TEnviaArquivoColuna.values()[extras.getInt("COLUNA")];
            idRegistro = extras.getDouble("ID_REGISTRO", 0);
            gerarPacote = extras.getBoolean("GERAR_PACOTE", false);
            ignorarUpload = extras.getBoolean("IGNORAR_UPLOAD", false);
        }

        app = new Aplicacao(this, modulo);

        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        cropImage = (CropImageView)findViewById(R.id.cropImage);
        rlCrop = (RelativeLayout)findViewById(R.id.layImportaImagemrlCrop);
        btnCrop = (ImageView)findViewById(R.id.layImportaImagembtnCrop);

        btnCrop.setVisibility(View.GONE);

        // A mandatory crop starts with the overlay on. The toggle button is shown only when
        // cropping is optional, so in that case it cannot be switched off.
        cropAtivado = cortarObrigatorio;
        rlCrop.setVisibility(View.GONE);

        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropAtivado = !cropAtivado;
                cropImage.setShowCropOverlay(cropAtivado);
            }
        });

        findViewById(R.id.layImportaImagembtnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btncancelar")) return;
                finish();
            }
        });

        findViewById(R.id.layImportaImagembtnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btncamera")) return;
                TirarFoto();
            }
        });

        findViewById(R.id.layImportaImagembtnGaleria).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btngaleria")) return;
                EscolherFoto();
            }
        });

        pnlOk = (LinearLayout)findViewById(R.id.layImportaImagempnlOk);
        pnlOk.setVisibility(View.GONE);

        findViewById(R.id.layImportaImagembtnImportarOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("btnimportarok")) return;

                progress.setVisibility(View.VISIBLE);

                handlerOk = new Handler(Looper.getMainLooper());

                // The thread only posts back to the main looper, so the crop, the file write and
                // the start of IniciaGravacao all run on the UI thread.
                Thread thread = new Thread(new Runnable(){
                    public void run(){
                        handlerOk.post(new Runnable() {
                            public void run() {
                                // The cropped bitmap is saved as a quality-100 JPEG over
                                // mCurrentPhotoPath before IniciaGravacao reads that file. Because
                                // cropAtivado is true, IniciaGravacao then skips reloading a
                                // gallery image. A failed write is ignored and leaves the earlier
                                // file content.
                                if (cropAtivado){
                                    Bitmap croppedBmp = cropImage.getCroppedImage();
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    croppedBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                                    try{
                                        File fScaled1 = new File(mCurrentPhotoPath);
                                        fScaled1.createNewFile();
                                        FileOutputStream fos = new FileOutputStream(fScaled1);
                                        fos.write(bos.toByteArray());
                                        fos.close();
                                    }catch (IOException e1) { }
                                }

                                IniciaGravacao();
                            }
                        });
                    }
                });

                thread.start();
            }
        });

        // With ABRIR_CAMERA the camera flow starts at once, without waiting for a button press.
        if (abrirCamera) TirarFoto();

    }

    private void TirarFoto() {
        // If any permission is missing, a request is made instead, and onRequestPermissionsResult
        // resumes the capture.
        if(app.ut.allPermissionsGranted()) {
            CompletaTirarFoto();
        } else {
            app.ut.getRuntimePermissions();
        }
    }

    private void CompletaTirarFoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = null;
            try {
                photoFile = createImageFile();
                if (photoFile == null) return;
            } catch (IOException ex) {
                app.ut.MensagemAviso("Não foi possível acessar as imagens.");
                app.GravaLog("Erro actImportaImagem.java - " + ex.getMessage());
                return;
            }

            // The FileProvider URI, whose authority comes from the PACKAGE_NAME string, lets the
            // external camera app write directly into photoFile.
            Uri photoURI = FileProvider.getUriForFile(this, getString(R.string.PACKAGE_NAME), photoFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, Constantes.REQUEST_IMAGE_CAPTURE);
        }catch (Exception e){}
    }

    private void EscolherFoto() {
        try{
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, Constantes.REQUEST_MEDIA_GALLERY);
        } catch (Exception e){}
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean fotoOk = false;

        // The camera has already written to the file created in CompletaTirarFoto, so data is not
        // read for this request.
        if (requestCode == Constantes.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK){
            origemImagem = TOrigemImagem.Camera;
            fotoOk = true;
        }

        if (requestCode == Constantes.REQUEST_MEDIA_GALLERY && resultCode == RESULT_OK && data != null){
            try {
                // A gallery pick needs a fresh empty temp file as its destination. Only the side
                // effect of setting mCurrentPhotoPath matters here; the returned File is not used.
                createImageFile();
                fotoOk = true;
            } catch (IOException ex) {
                app.ut.MensagemAviso("Não foi possível acessar as imagens.");
                app.GravaLog("Erro actImportaImagem.java - " + ex.getMessage());
            }

            if (fotoOk){
                origemImagem = TOrigemImagem.Galeria;
                imageURI = data.getData();
            }
        }

        if (fotoOk){
            IniciaEdicao();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The capture continues only when every permission has been granted; otherwise nothing
        // further happens.
        if (app.ut.allPermissionsGranted()) {
            CompletaTirarFoto();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void IniciaEdicao(){
        progress.setVisibility(View.VISIBLE);

        handlerEdicao = new Handler(Looper.getMainLooper());

        Thread thread = new Thread(new Runnable(){
            public void run(){
                handlerEdicao.post(new Runnable() {
                    public void run() {
                        // The screen may have been closed meanwhile, so no views are touched in
                        // that case.
                        if (isFinishing()) return;

                        pnlOk.setVisibility(View.VISIBLE);
                        rlCrop.setVisibility(View.VISIBLE);

                        // The aspect ratio is cleared first, so that only a mandatory crop is
                        // fixed to 1:1 and an optional crop stays free.
                        cropImage.clearAspectRatio();

                        if (cortarObrigatorio){
                            cropImage.setAspectRatio(1,1);
                        }

                        if (origemImagem == TOrigemImagem.Galeria){
                            // setImageUriAsync loads the image in the background, so the view may
                            // still be empty when the following lines run.
                            cropImage.setImageUriAsync(imageURI);
                        }else{
                            cropImage.setImageUriAsync(Uri.fromFile(new File(mCurrentPhotoPath)));
                        }

                        cropImage.setShowCropOverlay(cropAtivado);

                        // A camera photo without mandatory crop is saved immediately. Every other
                        // case waits for the OK button with the progress overlay hidden, and
                        // offers the crop toggle only when cropping is optional.
                        if ((origemImagem == TOrigemImagem.Camera) && !cortarObrigatorio){
                            IniciaGravacao();
                        }else{
                            if (!cortarObrigatorio){
                                btnCrop.setVisibility(View.VISIBLE);
                            }

                            progress.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        thread.start();
    }

    private void IniciaGravacao() {
        permiteSair = false;

        progress.setVisibility(View.VISIBLE);

        update = new Handler(Looper.getMainLooper());

        Thread thread = new Thread(new Runnable(){
            public void run(){
                boolean bitmapOk = true;

                // EXIF orientation is mapped to a rotation, e.g. ROTATE_270 becomes -90 and
                // TRANSPOSE becomes 90. Mirrored values are treated as rotations only, e.g.
                // FLIP_VERTICAL becomes 180. A read error leaves the value at 0.
                if (origemImagem == TOrigemImagem.Camera){
                    bitmapOrientation = 0;
                    try {
                        ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_NORMAL:
                                bitmapOrientation = 0;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmapOrientation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmapOrientation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bitmapOrientation = -90;
                                break;
                            case ExifInterface.ORIENTATION_TRANSPOSE:
                                bitmapOrientation = 90;
                                break;
                            case ExifInterface.ORIENTATION_TRANSVERSE:
                                bitmapOrientation = -90;
                                break;
                            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                                bitmapOrientation = 0;
                                break;
                            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                                bitmapOrientation = 180;
                                break;
                            case ExifInterface.ORIENTATION_UNDEFINED:
                                bitmapOrientation = 0;
                                break;
                            default:
                                bitmapOrientation = 0;
                        }

                    } catch (IOException e) {
                    }
                }

                // For an uncropped gallery image the file at mCurrentPhotoPath is still empty. The
                // bitmap is therefore loaded from imageURI and compressed into that file at
                // JPG_COMPRESSION_QUALITY.
                if (!cropAtivado && (origemImagem == TOrigemImagem.Galeria)){
                    try{
                        bitmapToConvert = MediaStore.Images.Media.getBitmap(app.ctx.getContentResolver(), imageURI);
                    }catch (Exception e){
                        bitmapOk = false;
                        app.ut.setMensagemErro("Não foi possível carregar imagem.");
                    }

                    if (bitmapOk) {
                        // bitmapOk is reset before each stage and set to true only when that stage
                        // completes, so a failed write skips the orientation query and the
                        // encoding.
                        bitmapOk = false;

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmapToConvert.compress(Bitmap.CompressFormat.JPEG, Constantes.JPG_COMPRESSION_QUALITY, bos);

                        try{
                            File fScaled1 = new File(mCurrentPhotoPath);
                            fScaled1.createNewFile();
                            FileOutputStream fos = new FileOutputStream(fScaled1);
                            fos.write(bos.toByteArray());
                            fos.close();
                            bitmapOk = true;
                        }catch (IOException e1) { }

                        if (bitmapOk) {
                            bitmapOk = false;

                            String[] filePathColumn = {MediaStore.Images.ImageColumns.ORIENTATION};
                            // Run query

                            Cursor cursor = getContentResolver().query(imageURI, filePathColumn, null, null, null);

                            // The orientation comes from the MediaStore ORIENTATION column and
                            // defaults to 0 when the query returns no row.
                            bitmapOrientation = 0;
                            if (cursor != null && cursor.moveToFirst()) {
                                bitmapOrientation = cursor.getInt(cursor.getColumnIndex(filePathColumn[0]));
                            }

                            cursor.close();

                            bitmapOk = true;
                        }
                    }
                }

                String stream64 = "";
                if (bitmapOk){
                    // The size limit passed to ReduzImagem is 1600 with ALTA_QUALIDADE and 600
                    // otherwise; the file is reduced and rotated in place.
                    int tamanho = altaQualidade ? 1600 : 600;
                    app.ut.ReduzImagem(mCurrentPhotoPath, mCurrentPhotoPath, tamanho, bitmapOrientation);

                    try {
                        // The buffer is the file length plus 100 bytes, and only the lidos bytes
                        // returned by the single read are encoded.
                        byte[] mybytearray = new byte[(int)(new File(mCurrentPhotoPath)).length()+ 100];
                        FileInputStream fis = new FileInputStream(new File(mCurrentPhotoPath));
                        int lidos = fis.read(mybytearray);
                        stream64 = Base64.encodeToString(mybytearray, 0, lidos, Base64.DEFAULT);
                    }  catch (IOException e) {
                        e.printStackTrace();
                        stream64 = "";
                    }

                    // An empty Base64 string, e.g. after a read error, is turned into a failed
                    // result and logged with the user id, and the upload is skipped.
                    if (Utils.StringEmpty(stream64)){
                        bitmapOk = false;
                        resultado = new Geral.TEnviaArquivoResultado();
                        resultado.OperacaoOk = false;
                        resultado.MensagemErro = "Erro ao gerar stream64.";
                        app.GravaLog("Erro ao gerar stream64. - IdUsuario:" + app.Configuracoes.IdUsuario);
                    }
                }

                if (bitmapOk) {
                    // With IGNORAR_UPLOAD nothing is sent. Success is reported and the local file
                    // URI is handed back via setData, so the caller must read the image itself.
                    if (ignorarUpload){
                        resultado = new Geral.TEnviaArquivoResultado();
                        resultado.OperacaoOk = true;
                    }else{
                        resultado = app.EnviaArquivo(stream64, idPacote, app.Configuracoes.IdEmpresaGrupo, "", "", tipoArquivo, false, tabela, coluna, idRegistro, gerarPacote);
                    }
                }

                // Image could not be loaded or saved: report failure instead of leaving no result
                if (resultado == null) {
                    resultado = new Geral.TEnviaArquivoResultado();
                    resultado.OperacaoOk = false;
                    resultado.MensagemErro = "Não foi possível carregar imagem.";
                }

                update.post(new Runnable() {
                    public void run() {
                        // The UI is left alone if the screen is already closing.
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);

                        if (!resultado.OperacaoOk){
                            app.ut.MensagemAviso(resultado.MensagemErro);
                        } else {
                            // With BROADCAST_NAME the result goes out as a broadcast whose action
                            // is the app signature followed by that name. Otherwise it is returned
                            // through setResult to the caller of startActivityForResult.
                            if (!Utils.StringEmpty(broadcastName)) {
                                Intent it = new Intent(Aplicacao.getAppSignature(app.ctx) + broadcastName);
                                it.putExtra("ID_ARQUIVO", resultado.NovoId);
                                it.putExtra("ID_PACOTE", resultado.IdArquivoPacote);
                                if (ignorarUpload) it.setData(Uri.fromFile(new File(mCurrentPhotoPath)));

                                app.ctx.sendBroadcast(it);

                                finish();
                            } else {
                                Intent it = new Intent();
                                it.putExtra("ID_ARQUIVO", resultado.NovoId);
                                it.putExtra("ID_PACOTE", resultado.IdArquivoPacote);
                                if (ignorarUpload) it.setData(Uri.fromFile(new File(mCurrentPhotoPath)));

                                setResult(RESULT_OK, it);
                                finish();
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    private File createImageFile() throws IOException {
        // The name is built from the current date and time, and createTempFile appends a unique
        // suffix, so repeated calls within one second still give distinct files in the app's own
        // pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onBackPressed() {
        // Once IniciaGravacao has started, back presses are ignored for the rest of this activity
        // instance.
        if (permiteSair) finish();
    }

}
