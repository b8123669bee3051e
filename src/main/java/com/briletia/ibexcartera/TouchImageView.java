package com.briletia.ibexcartera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView del gráfico ampliado (Grafico): la imagen se encaja centrada en la vista y el usuario
 * puede ampliarla con dos dedos (pinch), moverla arrastrando y volver al ajuste inicial con un
 * doble toque. Todo se hace con la matriz de la imagen (ScaleType.MATRIX).
 */
public class TouchImageView extends ImageView {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 5f;

	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	// Zoom actual respecto al ajuste inicial (1 = imagen entera en la vista)
	private float zoom = 1f;
	// Último punto focal del arrastre (media de los dedos en pantalla)
	private float ultimoX, ultimoY;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				escalar(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Doble toque: si está ampliada vuelve al ajuste; si no, amplía x2 en ese punto
				if (zoom > MIN_ZOOM) ajustar();
				else escalar(2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
		ajustar();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set an android:src before init() has run
		if (matrix != null) ajustar();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustar();
	}

	/**
	 * Encaja la imagen entera, centrada, en la vista y deja el zoom a 1.
	 */
	private void ajustar() {
		zoom = MIN_ZOOM;
		matrix.reset();
		Drawable d = getDrawable();
		float anchoVista = anchoUtil(), altoVista = altoUtil();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
				&& anchoVista > 0 && altoVista > 0) {
			float escala = Math.min(anchoVista / d.getIntrinsicWidth(), altoVista / d.getIntrinsicHeight());
			matrix.setScale(escala, escala);
			matrix.postTranslate((anchoVista - d.getIntrinsicWidth() * escala) / 2f,
					(altoVista - d.getIntrinsicHeight() * escala) / 2f);
		}
		setImageMatrix(matrix);
	}

	/**
	 * Aplica un factor de zoom alrededor del punto (x, y), sin salir de MIN_ZOOM..MAX_ZOOM.
	 */
	private void escalar(float factor, float x, float y) {
		float nuevo = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
		factor = nuevo / zoom;
		zoom = nuevo;
		matrix.postScale(factor, factor, x, y);
		limitar();
		setImageMatrix(matrix);
	}

	/**
	 * No deja que la imagen se salga de la vista: si es más pequeña que la vista se centra, si es
	 * más grande sus bordes no pueden entrar en ella.
	 */
	private void limitar() {
		Drawable d = getDrawable();
		if (d == null) return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(desplazamiento(r.left, r.right, anchoUtil()),
				desplazamiento(r.top, r.bottom, altoUtil()));
	}

	private static float desplazamiento(float inicio, float fin, float tamanoVista) {
		float tamano = fin - inicio;
		if (tamano <= tamanoVista) return (tamanoVista - tamano) / 2f - inicio;
		if (inicio > 0) return -inicio;
		if (fin < tamanoVista) return tamanoVista - fin;
		return 0;
	}

	private float anchoUtil() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private float altoUtil() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		// Punto focal: media de los dedos que siguen en pantalla
		int accion = event.getActionMasked();
		int levantado = (accion == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
		float sumaX = 0, sumaY = 0;
		int dedos = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == levantado) continue;
			sumaX += event.getX(i);
			sumaY += event.getY(i);
			dedos++;
		}
		if (dedos == 0) return true;
		float focoX = sumaX / dedos, focoY = sumaY / dedos;

		switch (accion) {
			case MotionEvent.ACTION_MOVE:
				// Arrastre: solo tiene sentido con la imagen ampliada
				if (zoom > MIN_ZOOM) {
					matrix.postTranslate(focoX - ultimoX, focoY - ultimoY);
					limitar();
					setImageMatrix(matrix);
				}
				break;
			default:
				// DOWN, POINTER_DOWN, POINTER_UP: cambia el número de dedos, nuevo punto de partida
				break;
		}
		ultimoX = focoX;
		ultimoY = focoY;
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
