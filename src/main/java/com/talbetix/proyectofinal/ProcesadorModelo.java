/*
 * Builds the exam template from a frame. It uses the same box detection as ProcesadorCamara, but
 * every accepted box goes into the buffer's template list and is outlined in one of two colours by
 * its mark state, with no comparison step. procesa clears that list first, so it ends up holding
 * only the current frame's boxes in the buffer's sorted order. The enhancement uses a 30 x 30 blur
 * and no gain before the Otsu threshold. findContous here is private, so procesa calls this
 * version, while binarizacionOtsu and estaMarcado are inherited.
 */
package com.talbetix.proyectofinal;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ProcesadorModelo extends ProcesadorCamara {

    private List<MatOfPoint> contornoList;
    private Mat hierarchyMat = new Mat();
    MatOfPoint2f approx = new MatOfPoint2f();

    private static int THINKNESS = 2;
    private boolean botonHaSidoPulsado = false;

    Mat entradaLimpia = new Mat();

    Mat paso_bajo = new Mat();
    float[] hist = new float[256];

    private boolean cuadradoEstaMarcado;

    private BufferCasillas buffer = BufferCasillas.getInstancia();

    @Override
    public Mat procesa(Mat entrada) {


        //limpia el buffer de casillas del modelo
           buffer.clearBufferCasillas();



        // This is this class's own entradaLimpia. It is passed explicitly to the inherited
        // estaMarcado, so the parent's field of the same name is not used.
        entrada.copyTo(entradaLimpia);
        Mat salida = new Mat();
        int filter_size = 30;
        Size s = new Size(filter_size, filter_size);

        Imgproc.blur(entrada, paso_bajo, s);
        // Without the parent's gain of 4, stroke differences keep their raw size, and Otsu alone
        // decides the split.
        Core.subtract(paso_bajo, entrada, salida);

        binarizacionOtsu(salida);

        findContous(salida, entrada);
        salida.release();

        return entrada;
    }



    private void findContous(Mat image, Mat salida){

        contornoList = new ArrayList<>();

        // find contour
        Imgproc.findContours(image,contornoList, hierarchyMat, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
        Log.d("Tamaño lista contornos", String.valueOf(contornoList.size()));

        //   for every contour found
        for(int c=0; c<contornoList.size(); c++) {

            Rect contorno =  Imgproc.boundingRect(contornoList.get(c));

            // These are the same size, ratio and four-corner filters as in ProcesadorCamara, so
            // template boxes and sheet boxes are selected alike.
            if (contorno.height < 15 || contorno.width < 15 || contorno.height > 30 || contorno.width > 30){
                continue;
            }

            float ratio = (float) contorno.height / contorno.width;
            if(ratio >= 1.25 || ratio <= 0.75){
                continue;
            }

            double precisionAproximacion = Imgproc.arcLength( new MatOfPoint2f( contornoList.get(c).toArray() ), true ) * 0.03;
            Imgproc.approxPolyDP( new MatOfPoint2f( contornoList.get(c).toArray() ), approx, precisionAproximacion, true );


            if (approx.size().height == 4){

                Point P3 = new Point(contorno.x, contorno.y);
                Point P4 = (new Point(contorno.x + contorno.width, contorno.y + contorno.height));

                cuadradoEstaMarcado = estaMarcado(entradaLimpia, contorno);


                // The colour shows each box's mark decision on the returned frame.
                if(cuadradoEstaMarcado){
                    Imgproc.rectangle(salida, P3 , P4, new Scalar(0,0,255), THINKNESS);
                }else {
                    Imgproc.rectangle(salida, P3 , P4, new Scalar(255,0,0), THINKNESS);

                }

                // Inserted with the same ordering rule used for sheet boxes, which lets the later
                // index comparison pair them.
                buffer.addOrdenMiCuadradoModelo(new MiCasilla(contorno,cuadradoEstaMarcado));

            }
        }
        for (MatOfPoint contorno : contornoList) {
            contorno.release();
        }
    }

}
