/*
 * One detected square box: its bounding rectangle plus whether it was judged marked. The buffers
 * sort boxes by its centre, and the processors compare the mark flags.
 */
package com.talbetix.proyectofinal;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public class MiCasilla {

    private Rect cuadrado;
    private boolean estaMarcado;

    public MiCasilla(Rect rect, boolean estaMarcado){

        this.cuadrado = rect;
        this.estaMarcado = estaMarcado;

    }

    public MiCasilla(){

    }

    public Point getCentro() {
        // Integer division truncates the half size: a 25 x 25 box at (10,20) has centre (22,32).
        // The rectangle must be set first, because the empty constructor leaves it null.
        return new Point(((cuadrado.x) + (cuadrado.width/2)), ((cuadrado.y) + (cuadrado.height/2)));
    }

    public boolean isEstaMarcado() {
        return estaMarcado;
    }

    public void setEstaMarcado(boolean estaMarcado) {
        this.estaMarcado = estaMarcado;
    }

    public Rect getCuadrado() {
        return cuadrado;
    }

    public void setCuadrado(Rect cuadrado) {
        this.cuadrado = cuadrado;
    }

    /**
     * Returns the width only; boxes that pass the processors' squareness filter have a height
     * close to it.
     */
    public double getTamanoCasilla() {
        return cuadrado.width;
    }
}
