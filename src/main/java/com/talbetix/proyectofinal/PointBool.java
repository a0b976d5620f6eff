/*
 * Pairs a point with a mark flag; getXYFromXml returns one per saved box.
 */
package com.talbetix.proyectofinal;

import org.opencv.core.Point;

public class PointBool {

    private Point center;
    private boolean estaMarcado;

    public PointBool(Point center, boolean estaMarcado) {
        this.center = center;
        this.estaMarcado = estaMarcado;

    }

    public Point getCenter() {
        return center;
    }

    public void setCenter(Point center) {
        this.center = center;
    }

    public boolean isEstaMarcado() {
        return estaMarcado;
    }

    public void setEstaMarcado(boolean estaMarcado) {
        this.estaMarcado = estaMarcado;
    }
}
