/*
 * Builds the answer-key template from camera frames. onResume asks OpenCVLoader for the native
 * library, and on SUCCESS the loader callback caps frames at 640x480 and enables the camera view.
 * Enabling the view makes it call onCameraViewStarted, which creates a fresh ProcesadorModelo.
 * From then on, each frame passes through onCameraFrame, where the pararCamara flag chooses
 * between plain preview and processing. The processor's results end up in the shared
 * BufferCasillas singleton, which btGuardar writes out through ArchivoXML.
 */
package com.talbetix.proyectofinal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;

/**
 * Template capture screen, the app's launcher. It shows the live preview until btProcesar is
 * pressed, then finds the template's boxes in each frame; btGuardar saves them as examen.xml and
 * btCorregirExamenes opens the grading screen.
 */
public class ModeloActivity extends Activity implements CvCameraViewListener2 {

    private CameraBridgeViewBase cameraView;
    private static final String TAG = "ModeloActivity";
    private int cam_anchura = 640;
    private int cam_altura = 480;

    /**
     * Process-wide singleton, not owned by this screen. ProcesadorModelo.procesa fills it, and
     * btGuardar saves whatever it holds at the moment of the click.
     */
    private BufferCasillas buffer;
    private ProcesadorModelo procesador;
    /**
     * False means preview and true means processing. It starts false, so the screen always opens
     * on the preview, and btProcesar and btVista only flip it.
     */
    private boolean pararCamara;


    //objeto que actua de callback entre la libreria de openCV para android y la activity.
    private BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {

        @Override
        public void onManagerConnected(int status) {

            switch (status) {

                case LoaderCallbackInterface.SUCCESS: {

                    Log.i(TAG, "OpenCV se cargo correctamente");
                    // The size cap must be set before enableView, because enabling starts the view
                    // and with it onCameraViewStarted.
                    cameraView.setMaxFrameSize(cam_anchura, cam_altura);
                    cameraView.enableView();
                }
                break;

                default:
                    // Every status except SUCCESS is left to the base callback, and the camera
                    // view then stays disabled.
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        buffer = BufferCasillas.getInstancia();

        setContentView(R.layout.activity_modelo);

        findViewById(R.id.btProcesar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pararCamara = true;
            }
        });

        findViewById(R.id.btVista).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pararCamara = false;
            }
        });

        findViewById(R.id.btGuardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // crearXML's boolean result alone picks which toast is shown. Pressing this before
                // any processing saves the buffer as it stands, which may be empty.
                if (ArchivoXML.crearXML(ModeloActivity.this, buffer.getBufferCasillas())) {
                    Toast.makeText(ModeloActivity.this, "Examen guardado", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ModeloActivity.this, "No se pudo guardar el examen", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.btCorregirExamenes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ModeloActivity.this, CamaraActivity.class));
            }
        });

        //cargamos la camara
        cameraView = findViewById(R.id.vista_camara);
        cameraView.setCvCameraViewListener(this);
    }

    @Override
    public void onCameraViewStarted(int width, int height) {

        // A new processor is created on every start, so after each pause and resume, frames go to
        // a fresh ProcesadorModelo. procesador stays null until the first start.
        procesador = new ProcesadorModelo();
    }

    @Override
    public void onCameraViewStopped() {
    }

    @Override
    public Mat onCameraFrame(CvCameraViewFrame inputFrame) {

        // Preview uses the colour frame; the template is found on the gray frame.
        if (!pararCamara) {
            return inputFrame.rgba();
        }
        // The processor gets the gray frame, and the Mat it returns replaces the preview on
        // screen.
        return procesador.procesa(inputFrame.gray());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops frame delivery. onResume has to run initAsync again to re-enable the view.
        cameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, because onPause disables the view and only the
        // loader callback enables it again.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_9, this, loaderCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.disableView();
    }
}
