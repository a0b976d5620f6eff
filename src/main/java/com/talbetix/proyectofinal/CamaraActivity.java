/*
 * Shows the camera and, on request, marks a sheet against the stored template. onCreate loads the
 * template from examen.xml into the shared buffer and wires up the camera view. onResume starts
 * asynchronous OpenCV loading, whose success callback caps the frame size and enables the view.
 * Once frames flow, onCameraViewStarted creates the processor. onCameraFrame then passes the
 * colour preview through, or, after btCorregir is pressed, runs the greyscale frame through
 * ProcesadorCamara until btVista switches back.
 */
package com.talbetix.proyectofinal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;

public class CamaraActivity extends Activity implements CvCameraViewListener2 {

    private CameraBridgeViewBase cameraView;
    private static final String TAG = "ModeloActivity";
    /**
     * Upper bound for the camera frame, applied in the loader callback before the view is enabled.
     */
    private int cam_anchura = 640;
    private int cam_altura = 480;

    private BufferCasillas buffer;
    private List<Integer> correctos = new ArrayList<>();
    int numExa;
    private ProcesadorCamara procesador;
    Button btCorregir;
    Button btVista;
    /**
     * Starts false, so frames are shown unprocessed until the marking button is pressed. It is
     * written from button clicks and read on each frame.
     */
    private boolean pararCamara;


    //objeto que actua de callback entre la libreria de openCV para android y la activity.
    private BaseLoaderCallback loaderCallback = new BaseLoaderCallback(this) {

        @Override
        public void onManagerConnected(int status) {

            switch (status) {

                case LoaderCallbackInterface.SUCCESS: {

                    Log.i(TAG, "OpenCV se cargo correctamente");
                    // The size limit is set before enableView so the camera opens with it.
                    cameraView.setMaxFrameSize(cam_anchura, cam_altura);
                    cameraView.enableView();
                }
                break;

                default:
                    // Any status other than success is left to the base class handling.
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buffer = BufferCasillas.getInstancia();

        // This screen needs the template's boxes already in the buffer; otherwise it closes at once.
        // In that case cameraView stays null, which is why onPause and onDestroy check it.
        if(buffer.getBufferCasillas().isEmpty()){
            Toast.makeText(this, "No hay exámenes cargados", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            //recupero datos pasados por intent
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getInt gives 0 when OPCION is missing.
                numExa = extras.getInt("OPCION");
            }

            setContentView(R.layout.activity_examen_corregir);

            btCorregir = findViewById(R.id.btCorregir);
            btVista = findViewById(R.id.btVista);

            //pasamos el modelo del examen (guardado en el buffer a partir del xml) como referencia para el procesador.
            getModeloDesdeXML(this); //metdoo general

            //cargamos la camara
            cameraView = findViewById(R.id.vista_camara);
            // Frames only start after the OpenCV callback in onResume calls enableView.
            cameraView.setCvCameraViewListener(this);

        }
    }




    @Override
    public void onCameraViewStarted(int width, int height) {

        // A fresh processor is created on each camera start, before the first onCameraFrame call
        // uses it.
        procesador = new ProcesadorCamara();
    }

    @Override
    public void onCameraViewStopped() {
    }

    @Override
    public Mat onCameraFrame(CvCameraViewFrame inputFrame) {



        Mat entrada;
        Mat salida;

        if (!pararCamara) {

            // The colour frame is returned as is, so no processing happens while previewing.
            entrada = inputFrame.rgba();
            salida = entrada;

        } else {
            entrada = inputFrame.gray();
            // ProcesadorCamara draws onto the grey frame and returns it. Its comparison reads the
            // template list that getModeloDesdeXML put in the shared buffer.
            salida = procesador.procesa(entrada);
        }

        // The listeners are set again on every frame. Each one only flips pararCamara, which the
        // next frame reads.
        btCorregir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pararCamara = true;

            }
        });

        btVista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pararCamara = false;
            }
        });
        return salida;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.disableView();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Requests OpenCV 2.4.9 on every resume. Its success callback re-enables the view that
        // onPause disabled.
        OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_9, this, loaderCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.disableView();

        }
    }

    //*** METODOS PROPIOS ****//

    private void getModeloDesdeXML(Context context) {

        // Only each stored point's mark flag is kept. Every box gets an empty rectangle at (0,0),
        // so its centre is (0,0) and the saved x and y are dropped. ProcesadorCamara reads just
        // the size and the flags of this list, matched by index.
        ArrayList<MiCasilla> array = new ArrayList<>();
        ArrayList<PointBool> pointBool = ArchivoXML.getXYFromXml(context);

        for (int i = 0; i < pointBool.size(); i++) {
            array.add(i, new MiCasilla(new Rect(new Point(0,0), new Size(0,0)), pointBool.get(i).isEstaMarcado()));
        }

        // Replaces the shared template list, discarding whatever ProcesadorModelo last stored
        // there.
        buffer.setBufferCasillas(array);
    }


}
