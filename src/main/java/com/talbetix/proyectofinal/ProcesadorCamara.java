/*
 * Finds the square answer boxes in a greyscale frame, judges each one marked or not, and outlines
 * those that disagree with the stored template. procesa enhances dark strokes with a local
 * background subtraction and an Otsu threshold. findContous then keeps contours that are 15 to 30
 * px, near-square and four-cornered, draws them and stores them, sorted, in the buffer's marking
 * list. Marks are judged by estaMarcado on a copy taken before enhancement. Comparison happens
 * only when the frame yields exactly as many boxes as the template holds, pairing them by index.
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

public class ProcesadorCamara {

    private List<MatOfPoint> contornoList;
    private Mat hierarchyMat = new Mat();
    MatOfPoint2f approx = new MatOfPoint2f();
    Mat salidaPrueba = new Mat();
    Mat entradaLimpia = new Mat();

    private static int THINKNESS = 2;

    Mat paso_bajo = new Mat();
    float[] hist = new float[256];

    private boolean cuadradoEstaMarcado;

    /**
     * This is the same singleton the activity fills with the template, so the comparison reads the
     * loaded model.
     */
    private BufferCasillas buffer = BufferCasillas.getInstancia();


    public ProcesadorCamara(){

    }

    public Mat procesa(Mat entrada) {


        //limpia el buffer de casillas para corregir
        buffer.clearBufferCasillasParaCorregir();


        // Keeps a copy of the raw grey frame for estaMarcado, since entrada gets drawn on and the
        // enhanced image gets thresholded.
        entrada.copyTo(entradaLimpia);
        Mat salida = new Mat();
        int filter_size = 17;
        Size s = new Size(filter_size, filter_size);

        // Box mean over 17 x 17 minus the pixel: ink darker than its surroundings gives a positive
        // value, while brighter pixels saturate to 0 in 8-bit subtraction. For example, a stroke
        // at 60 in a neighbourhood averaging 180 gives 120.
        Imgproc.blur(entrada, paso_bajo, s);
        Core.subtract(paso_bajo, entrada, salida);

        Scalar ganancia = new Scalar(4);
        // The gain saturates at 255: a difference of 20 becomes 80, and anything of 64 or more
        // reaches 255.
        Core.multiply(salida, ganancia, salida);


        binarizacionOtsu(salida);

        // Copied before findContours, which writes into its input image.
        salida.copyTo(salidaPrueba); //variable para ver el cambio en la segmentación de otsu.

        // Contours come from the thresholded image, while drawing goes onto entrada, which is
        // returned to the camera view.
        findContous(salida, entrada);
        salida.release();

        return entrada;
    }



    public void binarizacionOtsu(Mat image){
        // With threshold 0 and THRESH_OTSU, the level is chosen from the image histogram, and the
        // result is written back in place as 0 or 255.
        Imgproc.threshold(image,image,0,255,Imgproc.THRESH_OTSU );
    }


    private void findContous(Mat image, Mat salida){

        // A fresh list is built on each call, and its contours are released at the end.
        contornoList = new ArrayList<>();

        // find contour
        Imgproc.findContours(image,contornoList, hierarchyMat, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
        Log.d("Tamaño lista contornos", String.valueOf(contornoList.size()));

        //   for every contour found
        for(int c=0; c<contornoList.size(); c++) {

            Rect contorno =  Imgproc.boundingRect(contornoList.get(c));

            // Keeps boxes between 15 and 30 px on each side, inclusive.
            if (contorno.height < 15 || contorno.width < 15 || contorno.height > 30 || contorno.width > 30){
                continue;
            }

            // Height over width must lie strictly between 0.75 and 1.25. Height 20, width 25 gives
            // 0.8 and passes; height 20, width 16 gives 1.25 and is dropped.
            float ratio = (float) contorno.height / contorno.width;
            if(ratio >= 1.25 || ratio <= 0.75){
                continue;
            }

            // The tolerance is 3% of the closed perimeter. A 20 x 20 square, with a perimeter of
            // about 80, allows about 2.4 px, enough to reduce its outline to four corners.
            double precisionAproximacion = Imgproc.arcLength( new MatOfPoint2f( contornoList.get(c).toArray() ), true ) * 0.03;
            Imgproc.approxPolyDP( new MatOfPoint2f( contornoList.get(c).toArray() ), approx, precisionAproximacion, true );


            // Only contours that simplify to exactly four vertices count as boxes.
            if (approx.size().height == 4){

                Point P3 = new Point(contorno.x, contorno.y);
                Point P4 = (new Point(contorno.x + contorno.width, contorno.y + contorno.height));

                // The mark is judged on entradaLimpia, the copy taken before enhancement.
                cuadradoEstaMarcado = estaMarcado(entradaLimpia, contorno);


                Imgproc.rectangle(salida, P3, P4, new Scalar(255, 255, 255), THINKNESS);

                buffer.addOrdenCasillaParaCorregir(new MiCasilla(contorno, cuadradoEstaMarcado));
            }
        }

        // Boxes are compared only when the frame found exactly as many as the template; otherwise
        // a missed or extra box would shift every index pairing.
        if(buffer.getBufferCasillasParaCorregir().size() == buffer.getBufferCasillas().size()){

            for (int j = 0; j < buffer.getBufferCasillasParaCorregir().size(); j++) {

                // A box marked on the sheet but not in the template, or the reverse in the next
                // test, gets a second outline over the white one. On a single-channel frame only
                // the first scalar value, 0, is used, so this outline draws dark.
                if(buffer.getBufferCasillasParaCorregir().get(j).isEstaMarcado() && !buffer.getBufferCasillas().get(j).isEstaMarcado()){

                    Point P1 = buffer.getBufferCasillasParaCorregir().get(j).getCuadrado().tl();
                    Point P2 = buffer.getBufferCasillasParaCorregir().get(j).getCuadrado().br();
                    Imgproc.rectangle(salida, P1, P2, new Scalar(0.0,0.0,255), THINKNESS);
                }

                if(!buffer.getBufferCasillasParaCorregir().get(j).isEstaMarcado() && buffer.getBufferCasillas().get(j).isEstaMarcado() ){

                    Point P1 = buffer.getBufferCasillasParaCorregir().get(j).getCuadrado().tl();
                    Point P2 = buffer.getBufferCasillasParaCorregir().get(j).getCuadrado().br();
                    Imgproc.rectangle(salida, P1, P2, new Scalar(0.0,0.0,255), THINKNESS);

                }

            }
        }
        // MatOfPoint holds native memory, so each contour is released once the frame is done.
        for (MatOfPoint contorno : contornoList) {
            contorno.release();
        }

    }

    public boolean estaMarcado(Mat entrada, Rect rect){

        boolean resultado = true;
        Mat recorte;

        // The crop margin is 20% of the height, truncated: a 25 px box gives 5.
        int factCor = (int) (0.20 * rect.size().height);  //cogemos el 20% de su tamaño para corregir el cuadro original y con ello hallar el interior del cuadro.

        Rect rectCorregida; //rectangulo corregido con respecto al original

        if(rect.width > 0) {
            // Moves the origin in by factCor and shrinks each side by factCor. The crop skips the
            // top and left border but still ends at the original right and bottom edge:
            // (100,100,25,25) becomes (105,105,20,20).
            rectCorregida = new Rect(rect.x + factCor, rect.y + factCor, rect.width - factCor, rect.height - factCor);
        }else {
            rectCorregida = rect;
        }

        // submat is a view, so thresholding it below writes into the pixels of entrada.
        recorte = entrada.submat(rectCorregida);

        List<MatOfPoint> contorno = new ArrayList<>();
        Mat hierarchy = new Mat();
        binarizacionOtsu(recorte);

        Imgproc.findContours(recorte,contorno, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_NONE);

        // Fewer than 4 contours inside the crop means not marked; 4 or more means marked.
        if (contorno.size() < 4){
            resultado = false;
        }

        return resultado;

    }
}
