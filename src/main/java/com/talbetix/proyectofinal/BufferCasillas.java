/*
 * Holds two process-wide lists of detected boxes behind a lazily created single instance: the
 * template boxes and the boxes from the sheet being marked. The two processors clear their list at
 * the start of each frame and insert every box with the same ordering rule. A given layout
 * therefore yields the same index order in both lists, which ProcesadorCamara relies on to compare
 * them index by index. Getters return the live lists, so callers read and may alter the shared
 * state directly.
 */
package com.talbetix.proyectofinal;

import java.util.ArrayList;

public class BufferCasillas {

    private static BufferCasillas mInstance = null;
    private ArrayList<MiCasilla> bufferCasillas = new ArrayList<>();
    private ArrayList<MiCasilla> bufferCasillasParaCorregir = new ArrayList<>();


    public ArrayList<MiCasilla> getBufferCasillasParaCorregir() {
        return bufferCasillasParaCorregir;
    }

    /**
     * The instance is created on the first call, and every later caller shares the same lists.
     */
    public static BufferCasillas getInstancia() {

        if(mInstance == null) { mInstance = new BufferCasillas(); }
        return mInstance;
    }

    public void clearBufferCasillas(){

        if (!bufferCasillas.isEmpty()){
            bufferCasillas.clear();
        }
    }

    public void clearBufferCasillasParaCorregir(){

        if (!bufferCasillasParaCorregir.isEmpty()){
            bufferCasillasParaCorregir.clear();
        }
    }


    public ArrayList<MiCasilla> getBufferCasillas() {
        return bufferCasillas;
    }

    /**
     * Inserts before the first stored box whose centre is no more than 8 px right of and no more
     * than 8 px below the new centre; otherwise appends. Example: with (100,200) stored, a new
     * (100,300) goes to index 0 because neither test exceeds 8. A new (100,50) is appended because
     * 200 - 50 = 150 > 8.
     */
    public void addOrdenMiCuadradoModelo(MiCasilla miCasilla){

        if(!bufferCasillas.isEmpty()) {

            for (int i = 0; i < bufferCasillas.size(); i++) {

                    if (!esMayor(miCasilla.getCentro().x, bufferCasillas.get(i).getCentro().x)
                            && !esMayor(miCasilla.getCentro().y, bufferCasillas.get(i).getCentro().y)) {

                        bufferCasillas.add(i, miCasilla);
                        return;
                    }
            }
            bufferCasillas.add(miCasilla);
            return;

        }else {
            bufferCasillas.add(miCasilla);
            return;
        }

    }


    // s supera a p por mas de 8 pixeles
    private boolean esMayor(double p, double s){

        return ((s - p) > 8.0);
    }


    /**
     * Uses the same ordering rule as addOrdenMiCuadradoModelo, so sheet boxes sort the same way as
     * template boxes.
     */
    public void addOrdenCasillaParaCorregir(MiCasilla miCasilla){

        if(!bufferCasillasParaCorregir.isEmpty()) {

            for (int i = 0; i < bufferCasillasParaCorregir.size(); i++) {

                    if (!esMayor(miCasilla.getCentro().x, bufferCasillasParaCorregir.get(i).getCentro().x)
                            && !esMayor(miCasilla.getCentro().y, bufferCasillasParaCorregir.get(i).getCentro().y)) {

                        bufferCasillasParaCorregir.add(i, miCasilla);
                        return;
                }
            }
            bufferCasillasParaCorregir.add(miCasilla);
            return;

        }else {
            bufferCasillasParaCorregir.add(miCasilla);
            return;
        }
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the passed list show
     * up here.
     */
    public void setBufferCasillas(ArrayList<MiCasilla> bufferCasillas) {
        this.bufferCasillas = bufferCasillas;
    }
}
