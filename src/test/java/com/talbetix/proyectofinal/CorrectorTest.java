/*
 * Robolectric tests that drive the real screens: each test hands synthetic 640x480 sheets to the
 * camera view and clicks the buttons. Further checks cover BufferCasillas ordering, the ArchivoXML
 * round trip and ProcesadorCamara.estaMarcado. BufferCasillas is a singleton shared by every test
 * and screen, so @Before empties both of its lists and loads the OpenCV natives before any Mat is
 * built. The sheets come from hoja: boxes sit on a 4-column grid with an 80 px pitch, and esquina
 * and casillaEn convert between a box index and its position.
 */
package com.talbetix.proyectofinal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CorrectorTest {

    /**
     * Side of every drawn box in pixels. A box at corner (x, y) covers x..x+21 and y..y+21.
     */
    private static final int LADO = 22;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BufferCasillas buffer = BufferCasillas.getInstancia();

    @Before
    public void vaciaBuffer() {
        // Tests that build Mats without starting a screen never reach OpenCVLoader, so the natives
        // are loaded here.
        Loader.load(opencv_java.class);
        // The singleton keeps its lists between tests, so both are cleared to stop one test's
        // boxes from leaking into the next.
        buffer.setBufferCasillas(new ArrayList<MiCasilla>());
        buffer.clearBufferCasillasParaCorregir();
    }

    /** Hoja blanca de 640x480 en gris: una casilla de 22 px con lados de 2 px por marca, con cruz si va marcada. */
    private static Mat hoja(boolean... marcas) {
        Mat hoja = new Mat(480, 640, CvType.CV_8UC1, new Scalar(255));
        for (int i = 0; i < marcas.length; i++) {
            Point tl = esquina(i);
            Point br = new Point(tl.x + LADO - 1, tl.y + LADO - 1);
            Imgproc.rectangle(hoja, tl, br, new Scalar(0), -1);
            // The inner fill is inset by 2 px and leaves a 2 px black frame. For box 0 the black
            // fill spans (100,100)-(121,121) and the white fill spans (102,102)-(119,119).
            Imgproc.rectangle(hoja, new Point(tl.x + 2, tl.y + 2), new Point(br.x - 2, br.y - 2), new Scalar(255), -1);
            if (marcas[i]) {
                Imgproc.line(hoja, tl, br, new Scalar(0), 2);
                Imgproc.line(hoja, new Point(br.x, tl.y), new Point(tl.x, br.y), new Scalar(0), 2);
            }
        }
        return hoja;
    }

    private static Point esquina(int i) {
        // Example: i=5 gives column 1, row 1, so the corner is (180,180). Rows fit while
        // 100+80r+21 stays below 480, which allows up to 20 boxes.
        return new Point(100 + 80 * (i % 4), 100 + 80 * (i / 4));
    }

    private static Mat rgba(Mat gris) {
        Mat rgba = new Mat();
        Imgproc.cvtColor(gris, rgba, Imgproc.COLOR_GRAY2RGBA);
        return rgba;
    }

    private static int casillaEn(Point centro) {
        // Inverse of esquina, and any point inside a box's 80 px cell maps back to it. Example:
        // the center (191,191) of box 5 gives 1 + 4*1 = 5.
        return (int) (centro.x - 100) / 80 + 4 * ((int) (centro.y - 100) / 80);
    }

    @Test
    public void arrancaCapturaYGuardaLaPlantilla() throws Exception {
        boolean[] marcas = {true, false, false, true, false, true, false, false};
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(lanzador, 0);
        // The launcher is resolved from the manifest instead of being named, so the test also
        // checks that the capture screen is the launcher. setup() runs onResume, which enables the
        // view.
        Activity modelo = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), lanzador).setup().get();
        CameraBridgeViewBase camara = modelo.findViewById(R.id.vista_camara);

        Mat vista = rgba(hoja(marcas));
        // Before btProcesar, the same RGBA Mat comes back untouched.
        assertSame(vista, camara.deliverFrame(vista));
        modelo.findViewById(R.id.btProcesar).performClick();
        // This frame goes to ProcesadorModelo, which fills the buffer that btGuardar then saves.
        camara.deliverFrame(rgba(hoja(marcas)));
        modelo.findViewById(R.id.btGuardar).performClick();

        assertEquals("Examen guardado", ShadowToast.getTextOfLatestToast());
        List<PointBool> guardado = ArchivoXML.getXYFromXml(app);
        assertEquals(marcas.length, guardado.size());
        for (int i = 0; i < guardado.size(); i++) {
            assertEquals(buffer.getBufferCasillas().get(i).getCentro(), guardado.get(i).getCenter());
            // Boxes are not stored in grid order, so each mark is matched by position through
            // casillaEn.
            assertEquals(marcas[casillaEn(guardado.get(i).getCenter())], guardado.get(i).isEstaMarcado());
        }

        modelo.findViewById(R.id.btCorregirExamenes).performClick();
        assertEquals(CamaraActivity.class.getName(), shadowOf(modelo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void corrigeUnaHojaYSenalaSoloLasCasillasDistintas() {
        boolean[] plantilla = {true, false, false, true, false, true, false, false};
        new ProcesadorModelo().procesa(hoja(plantilla));
        // This saved template holds 8 boxes, boxes 0, 3 and 5 marked.
        ArchivoXML.crearXML(app, buffer.getBufferCasillas());
        new ProcesadorModelo().procesa(hoja(new boolean[10])); // otra hoja sin guardar: casillas y marcas salen de examen.xml

        CamaraActivity corregir = Robolectric.buildActivity(CamaraActivity.class).setup().get();
        CameraBridgeViewBase camara = corregir.findViewById(R.id.vista_camara);
        Mat vista = rgba(hoja(plantilla));
        assertSame(vista, camara.deliverFrame(vista));
        // From this click on, frames are graded instead of shown as they are.
        corregir.findViewById(R.id.btCorregir).performClick();

        boolean[] alumno = plantilla.clone();
        alumno[0] = false;
        // Two boxes now differ from the template: box 0 lost its mark and box 2 gained one.
        alumno[2] = true;
        Mat corregida = camara.deliverFrame(rgba(hoja(alumno)));

        // The grading list holds one entry per template box, 8 here, not the 10 boxes of the
        // unsaved sheet.
        assertEquals(plantilla.length, buffer.getBufferCasillasParaCorregir().size());
        for (int i = 0; i < alumno.length; i++) {
            // Justo fuera del lado derecho: blanco salvo donde se recuadran en negro las casillas distintas.
            double[] pixel = corregida.get((int) esquina(i).y + LADO / 2, (int) esquina(i).x + LADO);
            assertEquals("casilla " + i, i == 0 || i == 2 ? 0 : 255, pixel[0], 0);
        }

        corregir.findViewById(R.id.btVista).performClick();
        // btVista restores the plain preview, so the frame again comes back as the same object.
        assertSame(vista, camara.deliverFrame(vista));
    }

    @Test
    public void sinPlantillaAvisaYSeCierra() {
        // Only onCreate runs here, so both the toast and the finish come from onCreate when
        // examen.xml is missing.
        CamaraActivity corregir = Robolectric.buildActivity(CamaraActivity.class).create().get();

        assertEquals("No hay exámenes cargados", ShadowToast.getTextOfLatestToast());
        assertTrue(corregir.isFinishing());
    }

    @Test
    public void ambasListasOrdenanLasCasillasIgual() {
        Rect[] llegada = {new Rect(10, 10, 20, 20), new Rect(100, 12, 20, 20), new Rect(12, 100, 20, 20)};
        for (Rect rect : llegada) {
            buffer.addOrdenMiCuadradoModelo(new MiCasilla(rect, false));
            buffer.addOrdenCasillaParaCorregir(new MiCasilla(rect, false));
        }

        // Whatever rule the two add methods apply, they must give the same order, here B, C, A for
        // arrivals A, B, C, and keep the same Rect objects.
        Rect[] esperado = {llegada[1], llegada[2], llegada[0]};
        for (int i = 0; i < esperado.length; i++) {
            assertSame(esperado[i], buffer.getBufferCasillas().get(i).getCuadrado());
            assertSame(esperado[i], buffer.getBufferCasillasParaCorregir().get(i).getCuadrado());
        }
    }

    @Test
    public void archivoXMLLeeLoQueEscribeYVacioSinArchivo() {
        // A missing examen.xml reads as an empty list, not an error.
        assertTrue(ArchivoXML.getXYFromXml(app).isEmpty());

        ArrayList<MiCasilla> modelo = new ArrayList<>();
        modelo.add(new MiCasilla(new Rect(10, 20, 21, 21), true));
        modelo.add(new MiCasilla(new Rect(200, 40, 22, 22), false));
        assertTrue(ArchivoXML.crearXML(app, modelo));

        List<PointBool> leido = ArchivoXML.getXYFromXml(app);
        assertEquals(2, leido.size());
        // Each stored center is x + width/2 and y + height/2 in integer pixels. 10+21/2 = 20 and
        // 20+10 = 30, and for the 22 px box 200+11 = 211 and 40+11 = 51.
        assertEquals(new Point(20, 30), leido.get(0).getCenter());
        assertTrue(leido.get(0).isEstaMarcado());
        assertEquals(new Point(211, 51), leido.get(1).getCenter());
        assertFalse(leido.get(1).isEstaMarcado());
    }

    @Test
    public void estaMarcadoDistingueCruzDeCasillaVacia() {
        Mat hoja = hoja(true, false);
        ProcesadorCamara procesador = new ProcesadorCamara();

        // The rect passed in is the box's own 22x22 outline on the gray sheet, frame included.
        assertTrue(procesador.estaMarcado(hoja, new Rect(esquina(0), new org.opencv.core.Size(LADO, LADO))));
        assertFalse(procesador.estaMarcado(hoja, new Rect(esquina(1), new org.opencv.core.Size(LADO, LADO))));
    }
}
