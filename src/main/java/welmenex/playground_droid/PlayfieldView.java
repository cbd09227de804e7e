/*
 * Draws an animated intro on a custom Android view. A timer task asks for a redraw every 20 ms.
 * Each onDraw rebuilds an off-screen bitmap when the clip size changes, paints one scene frame
 * into it and copies it to the screen. A static state machine goes from init through prepared to
 * running; ReCreateView makes the switch to running, and entering that state sets every scene
 * clock, each compared against System.currentTimeMillis(). Only an instance built while
 * m_CurInstance is null is initialised and registered, and the timer task, Set_State and the music
 * player share that static state.
 */
package welmenex.playground_droid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class PlayfieldView extends View {

	/**
	 * Static link to the one initialised view; the timer task and Set_State reach the view through
	 * it, and entering STATE_DESTROY sets it back to null so a newly built view can initialise.
	 */
	static PlayfieldView m_CurInstance = null;
	/**
	 * Kept from the first initialised view and used to load bitmaps and to create the media
	 * player.
	 */
	public static Context m_Context;
	/** Statemaschine Main-Status (die wichtigen fuer Hauptschleife). */
	public final class CoreState {
		/** Kartenstart. */
		public static final int STATE_INIT = 0;
		/** Vorbereitet. */
		public static final int STATE_PREPAIRED = 1;
		/** Spiel-Lauf starten. */
		public static final int STATE_RUN_1 = 2;
		/** Instanz zum Sterben freigeben. */
		public static final int STATE_DESTROY = -1;
	}
	/** Aktueller Status des virtuellen Spieles (Zustandsvariable). */
	private static int m_CoreState;
	/** Letzter, alter Status des virtuellen Spieles (Zustandsvariable). */
	private int m_OldState;
	/** Bisherige Playfield-Breite. */
	private int m_PlayfieldWidth;
	/** Bisherige Playfield-Hoehe. */
	private int m_PlayfieldHeight;

    // Timer
	private Handler m_UpdateHandler;
    /**
     * Runs on the Timer thread; it never draws itself, it only posts invalidates to the UI thread,
     * and the shared counter keeps at most three such requests outstanding until onDraw consumes
     * them.
     */
    class UpdateTimeTask extends TimerTask {
    	public void run() {
	        // Neuzeichnen anstossen.
    		if(m_CurInstance != null && m_CoreState != CoreState.STATE_DESTROY && m_PendingStillWorking == false ) {
    			m_PendingStillWorking = true;
		        synchronized (PlayfieldView.class) {
		        	// Checked again under the class lock because the instance can have been
		        	// cleared since the outer test; with three redraws already pending the counter
		        	// stays at 3 and no further invalidate is posted.
		        	if (m_CurInstance != null && m_UpdateDrawCounter < 3) {
		        		m_UpdateDrawCounter++;
		        		m_CurInstance.postInvalidate();
		        	}
		        }
		        m_PendingStillWorking = false;
    		}

    	}
    };
    /**
     * Cancelled when STATE_DESTROY is entered, which ends all further redraw requests.
     */
    private Timer m_UpdateTimer;
    /** Update-Mechanismus. */
    private static int m_UpdateDrawCounter;
    /** de-serialisiere Timer. Bei false ist alles in Idle. Bei true wird evtl gerade nachgeladen.   */
    private boolean m_PendingStillWorking;

    // Fuer eigentliche Grafikausgaben
    /** Graphic-Canvas. */
    private Canvas m_DoubleCanvas;
    /** Hauptbitmap. */
    private Bitmap m_DoubleBitmap;
    /** Zielbereich. */
    private Rect m_DestinationRect;
    /** Quellbereich. */
    private Rect m_SourceRect;
    /** Clipbereich. */
    private Rect m_ClipRect;
    /** Malpinsel zum kopieren. */
    private Paint m_CopyPaint;
    /** Malpinsel zum zeichnen. */
    private Paint m_MainPaint;
    /** Metriken. */
    private Paint.FontMetrics m_GameFontMetrics;
    /** Xangle. */
    private int m_X_Angle;
    /** Yangle. */
    private int m_Y_Angle;
    /** Zangle. */
    private int m_Z_Angle;
    /** Zoom-Faktor. */
    private int m_ObjZoom;
    /** Maximaler Zoom-Faktor. */
    private int m_MaxObjZoom;
    /** Maximaler Vollbildschirm-Zoom-Faktor. */
    private int m_FullObjZoom;
    /** Farbe. */
    private int m_ObjRGB;
    /** Wechselzaehler. */
    private int m_StarDreamTimeChg;
    /** Ueberblendungs-Farbe von Wechsel der Darstellung. */
    private int m_StarDreamTimeBlend;
    /** Zeitstempel zum Wechsel der Szenen. */
    private long m_StarDreamTimeStamp;
    /** Aktiv-Zeitstempel. */
    private long m_EnterTimeStamp;
    /** 3D-Sterne. */
    private StarWay3D m_TitleStars;

    // #### 2D Texte und Scroller
    /** Sync-Zeitstempel zum Wechsel der Texte. */
    private long m_CreditsTimeStamp;
    /** Sync-Zeitstempel zum Wechsel der Texte innerhalb einer Phase. */
    private long m_PhaseTimeStamp;
    /** Sync-Zeitstempel zum Starten des Textscrollers. */
    private long m_ScrollerTimeStamp;
    /** Aktuelle Textposition im Intro bzw. zum Intro. */
    private int m_IntroTextIdx;
    /** Textwechselzaehler. */
    private int m_IntroTextChg;
    /** Scrollertext. */
    private TextScroller m_Scroller;
    /** Haelfte. */
    private String m_CurTitleString1;
    /** Haelfte. */
    private String m_CurTitleString2;
    /** Intro-Bildschirmtexte waehrend des Scenenbetrachtens. */
    private static final int m_WelcomeTexts[] = {
			R.string.StrInto1a, R.string.StrInto1b, R.string.StrInto2a, R.string.StrInto2b,
			R.string.StrInto3a, R.string.StrInto3b, R.string.StrInto4a, R.string.StrInto4b,
			R.string.StrInto5a, R.string.StrInto5b
	};
    /** Ganze Anzahl an Intro-Bildschirmtexten. */
    public static final int m_WelcomeTextCount = m_WelcomeTexts.length;
    /** Zoomrichtung der ersten Bobs. */
    private int m_DirecSpot_1;
    /** Zoomstufe der ersten Bobs. */
    private int m_ZoomSpot_1;
    /** Zoomrichtung der zweiten Bobs. */
    private int m_DirecSpot_2;
    /** Zoomstufe der zweiten Bobs. */
    private int m_ZoomSpot_2;
    /** Spot fuer erste Bob-Welle horizontal. */
    private int m_WalkWidth_1;
    /** Spot fuer erste Bob-Welle vertikal. */
    private int m_SineSpot_1;
    /** Spot fuer zweite Bob-Welle horizontal. */
    private int m_WalkWidth_2;
    /** Spot fuer zweite Bob-Welle vertikal. */
    private int m_SineSpot_2;

    // #### Fuer den Kometen
	/** Bild. */
	private Bitmap[] m_JansKometBitmap;
	/** Breite eines Sprites. */
	private int m_JanKometFrameWidth;
	/** Hoehe eines Sprites. */
	private int m_JanKometFrameHeigth;
	/** Aktueller Frame. */
	private int m_JanKometTimeFrame;
	/** Zeitstempel zum Wechsel der Szenen. */
	private long m_JanKometTimeStamp;
	/** Alpha-Wert. */
	private int m_JanKometTimeAlpha;
    // #### Fuer die Strahl-Figur
    /** Aktueller Frame. */
	private int m_JansJetManTimeFrame;
    /** Zeitstempel zum naechsten Auftritt. */
	private long m_JansJetManStamp;
    /** Alpha-Wert. */
	private int m_JansJetManTimeAlpha;
	/** Zeichenbild. */
	private Bitmap m_JansJetMan;
	// #### Fuer 3Bobs
	/** Bitmap (blauer Stein). */
	private Bitmap[] m_VectorBobsBitmapsBlue;
	/** Bitmap (roter Stein). */
	private Bitmap[] m_VectorBobsBitmapsRed;
	/** Bitmap (Stern). */
	private Bitmap[] m_VectorBobsBitmapsStar;
    /** Bitmap (Stein). */
	private Bitmap[] m_VectorBobsBitmapsStone;
	/** 3D-Objekt 1. */
	private LineVector m_VectorObj_1;
	/** 3D-Objekt 2. */
	private LineVector m_VectorObj_2;
	/** 3D-Objekt 3. */
	private LineVector m_VectorObj_3;
	/** 3D-Objekt 4. */
	private LineVector m_VectorObj_4;
	/** 3D-Objekt 5. */
	private LineVector m_VectorObj_5;

    // Musik-Handling Zeuege und Status
	/** Akutelle, verwendete Mediadatei. */
	private static int m_CurMediaId = 0;
	 /** Langlaufender Media-Player. */
	private static MediaPlayer m_MediaPlayer;
	/** Musikgewinschte Sounds verfuegbar. */
	private static boolean m_AudioEnable;

	/** Flag gegen verschachteltes ReCreateView. */
	private boolean m_RecreatingFlag;

	/** PlayfieldView. */
	public PlayfieldView(Context context) {
		super(context);
		InitPlayfieldView(context);
	}
	/** PlayfieldView. */
	public PlayfieldView(Context context,AttributeSet attrs) {
		super(context, attrs);
		InitPlayfieldView(context);
	}
	/** PlayfieldView. */
	public PlayfieldView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitPlayfieldView(context);
	}
	/** Initialisiert die erste Instanz. */
	private final void InitPlayfieldView(Context context) {
		// Initialises only when no instance is registered; a view constructed while another is
		// registered returns here untouched and shares the static state of the first.
		if (m_CurInstance == null) {
			m_CurInstance = this;
			m_Context = context;
			m_CoreState = CoreState.STATE_INIT;
			m_OldState = m_CoreState;
			// Redraws requested of an earlier view never reach this one.
			m_UpdateDrawCounter = 0;
			// -1 matches no real clip size, so the first onDraw after init always calls
			// ReCreateView.
			m_PlayfieldWidth = -1;
			m_PlayfieldHeight = -1;
			m_X_Angle = 0;
			m_Y_Angle = 0;
			m_Z_Angle = 0;
			m_ObjZoom = 0;
			m_MaxObjZoom = 0;
			m_FullObjZoom = 0;
			m_ObjRGB = 0;
			m_AudioEnable = true;
			m_ClipRect = new Rect();
			m_SourceRect = new Rect();
			m_DestinationRect = new Rect();
			m_Scroller = new TextScroller();
			// The main paint fills shapes and text; the copy paint is used only to blit the back
			// buffer, so its stroke style has no effect on that copy.
			m_MainPaint = new Paint();
			m_MainPaint.setColor(Color.WHITE);
		    m_MainPaint.setStyle(Paint.Style.FILL);
			m_CopyPaint = new Paint();
			m_CopyPaint.setColor(Color.WHITE);
		    m_CopyPaint.setStyle(Paint.Style.STROKE);
			if (m_UpdateHandler == null) {
				m_UpdateHandler = new Handler();
				if (m_UpdateHandler != null) {
			        // The timer first fires after 750 ms and then every 20 ms, so at most about 50
			        // redraw requests per second.
			        m_UpdateTimer = new Timer();
			        if(m_UpdateTimer != null ) m_UpdateTimer.schedule(new UpdateTimeTask(),750, 20);
				}
			}
			// Music is static, so it starts only while no media id is set; a later view starts it
			// again only after FreeMusic has reset the id.
			if (m_CurMediaId == 0) InitMusic(R.raw.onelove);
	        // The state becomes PREPAIRED here; RUN_1 follows only once ReCreateView has built the
	        // bitmaps that Enter_State reads.
	        Set_State(CoreState.STATE_PREPAIRED);
		}
	}
	/** onDraw. */
    @Override
    protected void onDraw(Canvas canvas) {
    	// Before init has set a real state there is nothing to draw, so only the default view
    	// drawing happens.
    	if(m_CoreState == CoreState.STATE_INIT) {
    		super.onDraw(canvas);
    		return;
    	}
    	// build double-buffer.
    	canvas.getClipBounds(m_ClipRect);
		if (m_ClipRect == null ) {
    		super.onDraw(canvas);
    		return;
    	}
		int lX = m_ClipRect.width();
		int lY = m_ClipRect.height();
		// A changed clip size rebuilds the back buffer and every size-dependent resource; the flag
		// stops a nested rebuild while one is running. E.g. rotating from 480x800 to 800x480
		// triggers one rebuild on the next frame.
		if ((lX != m_PlayfieldWidth || lY != m_PlayfieldHeight) && m_RecreatingFlag == false ) {
			m_RecreatingFlag = true;
	    	ReCreateView(lX,lY);
			m_RecreatingFlag = false;
		}
    	// make output.
		switch(m_CoreState) {
			case CoreState.STATE_RUN_1:
				DrawScene1(m_DoubleCanvas);
				break;
		}
		/* Output to upper canvas "canvas" */
    	m_MainPaint.setColor(Color.WHITE);
		// The copy paint has filtering, dithering and anti-aliasing off, so the back buffer is
		// copied pixel for pixel at the top-left corner.
		canvas.drawBitmap( m_DoubleBitmap, 0.0f, 0.0f, m_CopyPaint );
		m_OldState = m_CoreState;
		// Balances the increment in UpdateTimeTask, which frees one slot for the next redraw
		// request. A redraw that nothing requested frees none.
		synchronized (PlayfieldView.class) {
			if (m_UpdateDrawCounter > 0) m_UpdateDrawCounter--;
		}
    }
	/** ReCreateView. */
	private void ReCreateView(int lX, int lY) {
		// The new size is stored first so the size check in onDraw matches from the next frame on.
		m_PlayfieldWidth = lX;
		m_PlayfieldHeight = lY;
		m_DoubleCanvas = null;
		m_DoubleBitmap = null;
		m_TitleStars = null;
		// The comet array keeps its four slots across rebuilds; only the bitmaps in it are
		// recycled and reloaded.
		if (m_JansKometBitmap == null) m_JansKometBitmap = new Bitmap[4];
		m_DirecSpot_1 = 1;
		m_DirecSpot_2 = 1;

	    // Text height is a fifteenth of the view height, e.g. 800 px gives 53 px.
	    m_MainPaint.setTextSize(lY / 15);
	    m_MainPaint.setTypeface(Typeface.DEFAULT);
		m_MainPaint.setAntiAlias(true);
		m_MainPaint.setSubpixelText(true);
		m_MainPaint.setDither(false);
	    m_MainPaint.setFilterBitmap(true);
	    m_CopyPaint.setAntiAlias(false);
		m_CopyPaint.setDither(false);
	    m_CopyPaint.setFilterBitmap(false);
		// ARGB_8888 back buffer matching the clip size; every frame is drawn into it through
		// m_DoubleCanvas.
		m_DoubleBitmap = Bitmap.createBitmap(lX, lY, Bitmap.Config.ARGB_8888);
		if (m_DoubleBitmap != null) {
			m_DoubleCanvas = new Canvas(m_DoubleBitmap);
		}
	    m_MainPaint.setTypeface(Typeface.DEFAULT);
	    int lHalfYY = lY-(lY>>2);
		// Old bitmaps are recycled before reloading so a rebuild does not hold two copies in
		// memory.
		if (m_JansJetMan != null) {
			m_JansJetMan.recycle();
			m_JansJetMan = null;
		}
		m_JansJetMan = BitmapFromResource.Get(m_Context, R.drawable.jetman );
		m_JansJetMan.setDensity(Bitmap.DENSITY_NONE);
	    // Target comet width is 128 percent of the view width, capped at 614: lX 400 gives
	    // 51200/100 = 512, lX 600 gives 768 and is clamped.
	    int lne = (lX<<7)/100;
	    if (lne > 614) lne = 614;
	    for (int i=0;i<m_JansKometBitmap.length;i++) {
	    	if (m_JansKometBitmap[i] != null) {
	    		m_JansKometBitmap[i].recycle();
	    		m_JansKometBitmap[i] = null;
	    	}
	    }
	    m_JansKometBitmap[0] = BitmapFromResource.Stretch(m_Context, R.drawable.jankomet1, lne, 0, false);
	    m_JansKometBitmap[0].setDensity(Bitmap.DENSITY_NONE);
	    m_JansKometBitmap[1] = BitmapFromResource.Stretch(m_Context, R.drawable.jankomet2, lne, 0, false);
	    m_JansKometBitmap[1].setDensity(Bitmap.DENSITY_NONE);
	    m_JansKometBitmap[2] = BitmapFromResource.Stretch(m_Context, R.drawable.jankomet3, lne, 0, false);
	    m_JansKometBitmap[2].setDensity(Bitmap.DENSITY_NONE);
	    m_JansKometBitmap[3] = BitmapFromResource.Stretch(m_Context, R.drawable.jankomet4, lne, 0, false);
	    m_JansKometBitmap[3].setDensity(Bitmap.DENSITY_NONE);
		// Each comet sheet is split into 4 columns and 5 rows, 20 frames per sheet; the frame size
		// is taken from the first sheet only.
		if (m_JansKometBitmap[0] != null) {
			m_JanKometFrameWidth = m_JansKometBitmap[0].getWidth() >> 2;
			m_JanKometFrameHeigth = m_JansKometBitmap[0].getHeight() / 5;
		}
		m_TitleStars = new StarWay3D(128,lX,lY);
	    m_GameFontMetrics = m_MainPaint.getFontMetrics();
	    // First text line starts at an eighth of the width and a quarter of the height, the second
	    // an eighth further right and three line heights lower; 480x800 gives (60,200) and (120,
	    // 200 plus three line heights).
	    m_TextPosX_1 = (lX>>2) - (lX>>3);
	    m_TextPosX_2 = m_TextPosX_1 + (lX>>3);
	    m_TextPosY_1 = lY>>2;
		m_TextPosY_2 = ((int)(( m_GameFontMetrics.bottom - m_GameFontMetrics.top ) * 3.0f)) +  m_TextPosY_1;
	    if (m_Scroller != null) {
	    	// Scroller parameter grows with the view size in steps of 256 px, at least 2: 480+800
	    	// gives (1280+255)>>8 = 5; the height argument is lY*100/128, e.g. 625 for 800.
	    	int k = ((m_PlayfieldWidth + m_PlayfieldHeight) + 255) >> 8;
	    	if (k<2) k=2;
	    	m_Scroller.Reinit( Playground.theApp.getString(R.string.StrHalloJan), lX, (lY * 100) >> 7, k, true, false, 0xF0000000 );
	    }
	    m_VectorBobsBitmapsBlue = LineVector.GetVectorBobs(m_Context, lX, lY, R.drawable.vecbob1);
	    m_VectorBobsBitmapsRed = LineVector.GetVectorBobs(m_Context, lX, lY, R.drawable.vecbob2);
    	m_VectorBobsBitmapsStar = LineVector.GetVectorBobs(m_Context, lX, lY, R.drawable.vecbob3);
    	m_VectorBobsBitmapsStone = LineVector.GetVectorBobs(m_Context, lX, lY, R.drawable.vecbob4);
	    m_VectorObj_1 = new LineVector();
	    m_VectorObj_1.Set_Polygons(LineVector.m_vec_rose_linevec_obj);
	    m_VectorObj_2 = new LineVector();
	    m_VectorObj_2.Set_Polygons(LineVector.m_vec_cube_filled_obj_inside);
	    m_VectorObj_3 = new LineVector();
	    m_VectorObj_3.Set_Polygons(LineVector.m_vec_cube_filled_obj);
    	m_VectorObj_4 = new LineVector(m_VectorBobsBitmapsStar);
    	m_VectorObj_4.Set_Random_Polygons_1(64);
    	m_VectorObj_5 = new LineVector(m_VectorBobsBitmapsStone);
    	m_VectorObj_5.Set_Random_Polygons_2(64);
    	// Zoom limits are the shorter and longer side shifted left by 4: for 480x800 m_MaxObjZoom
    	// is 7680, where the rising zoom stops, and m_FullObjZoom is 12800, used for the
    	// background cube.
    	int lZoomFactor = 4;
    	if (lX > lY) {
			m_MaxObjZoom = lY << lZoomFactor;
		} else {
			m_MaxObjZoom = lX << lZoomFactor;
		}
    	if (lX < lY) {
			m_FullObjZoom = lY << lZoomFactor;
		} else {
			m_FullObjZoom = lX << lZoomFactor;
		}
    	// Only the first rebuild switches to RUN_1; later resizes keep the running state, so the
    	// scene clocks set in Enter_State are not restarted. This must follow loading the bob
    	// bitmaps because Enter_State reads their widths.
    	if ( Get_State() == CoreState.STATE_PREPAIRED )  Set_State(CoreState.STATE_RUN_1);
	}
	/** Intro. */
    private void DrawScene1(Canvas cv) {
		int lX = m_PlayfieldWidth;
		int lY = m_PlayfieldHeight;
		m_MainPaint.setColor(Color.BLACK);
    	// Innenwuerfel bildschirmfuellend im Hintergrund
		if (m_VectorObj_2 != null) {
	        // The inner cube uses the full zoom from the first frame, behind everything drawn
	        // later in this method.
	        m_VectorObj_2.CalcPolygons(m_X_Angle, m_Y_Angle, m_Z_Angle, m_FullObjZoom);
	        m_VectorObj_2.DrawObject(cv, lX >> 1, lY >> 1, m_ObjRGB, 16, 200);
	    }
		m_MainPaint.setColor(Color.BLACK);
    	// Cubie Just do Sterni for Background
        if (m_TitleStars != null ) {
        	m_TitleStars.Circles(cv);
        }
        // Zooming
        if (m_ObjZoom < m_MaxObjZoom) m_ObjZoom += 31;
        if (m_ObjZoom > m_MaxObjZoom) m_ObjZoom = m_MaxObjZoom;
        if (m_ObjRGB < 0xFF00) m_ObjRGB += 0x1100;
        // X
        m_X_Angle += 2;
		if (m_X_Angle >= 360) {
			m_X_Angle -= 360;
		}
		// Y
		m_Y_Angle += 4;
		if (m_Y_Angle >= 360) {
			m_Y_Angle -= 360;
		}
		// Z
		m_Z_Angle += 6;
		if (m_Z_Angle >= 360) {
			m_Z_Angle -= 360;
		}
		// Wuerfel Hulle
        if (m_VectorObj_3 != null) {
	        // The outer cube is drawn at 60 percent of the current zoom, e.g. 4608 once the zoom
	        // has reached 7680.
	        m_VectorObj_3.CalcPolygons(m_X_Angle, m_Y_Angle, m_Z_Angle, (m_ObjZoom * 60) / 100);
	        m_VectorObj_3.DrawObject(cv, lX >> 1, lY >> 1, m_ObjRGB, 96, 100);
        }
		// Je nach Phase Rose oder Punktwolke
        int lCurCircles = m_StarDreamTimeChg & 0x03;
        switch(lCurCircles) {
        	case 0:
        		if (m_VectorObj_1 != null) {
        	        m_VectorObj_1.CalcPolygons(m_X_Angle, m_Y_Angle, m_Z_Angle, (m_ObjZoom << 1) / 3);
        	        m_VectorObj_1.DrawObject(cv, lX >> 1, lY >> 1, m_ObjRGB, 64, 200);
        	    }
        		break;
        	case 1:
				if (m_VectorObj_4 != null) {
			        m_VectorObj_4.CalcPolygons(m_X_Angle, m_Y_Angle, m_Z_Angle, m_ObjZoom);
			        m_VectorObj_4.DrawObject(cv, lX >> 1, lY >> 1, 255, 0, 200);
			    }
				break;
        	case 2:
				if (m_VectorObj_5 != null) {
					m_VectorObj_5.CalcPolygons(m_X_Angle, m_Y_Angle, m_Z_Angle, m_ObjZoom << 1);
					m_VectorObj_5.DrawObject(cv, lX >> 1, lY >> 1, 255, 0, 200);
				}
				break;
        	case 3:
				if (m_VectorObj_4 != null) {
			        m_VectorObj_4.CalcPolygons(m_X_Angle, m_Y_Angle, m_Z_Angle, m_ObjZoom);
			        m_VectorObj_4.DrawObject(cv, lX >> 1, lY >> 1, 255, 0, 200);
			    }
				break;
        }
	    // Bobs start once m_EnterTimeStamp has passed; -1000000 in a walk position marks a wave
	    // that has passed the right edge and waits for its partner.
	    if (System.currentTimeMillis() - m_EnterTimeStamp >= 0) {
	    	int lFromBottom = lY >> 2;
	    	int wy = lY - lFromBottom;
	    	if (m_WalkWidth_1 != -1000000) {
		    	// Each zoom step lowers the paint alpha by 0x20: step 0 draws opaque, step 1 uses
		    	// 0xDF000000.
		    	m_MainPaint.setColor(Color.BLACK - (m_ZoomSpot_1 << 29));
		        // Vertical position swings around three quarters of the height by table value
		        // times a quarter height divided by 64, raised by a sixteenth of the height and
		        // centred on the bitmap.
		        cv.drawBitmap(m_VectorBobsBitmapsBlue[m_ZoomSpot_1], m_WalkWidth_1-(m_VectorBobsBitmapsBlue[m_ZoomSpot_1].getWidth()>>1), wy + ((LineVector.m_sinus_table[m_SineSpot_1] * lFromBottom) >> 6) - (lY>>4) -(m_VectorBobsBitmapsBlue[m_ZoomSpot_1].getHeight()>>1), m_MainPaint);
		        /* Grobwellenschlagtakt */
				m_SineSpot_1 += 16;
				if (m_SineSpot_1 >= LineVector.m_sinus_table.length) m_SineSpot_1 = 0;
				/* Auflaufweg Waage vorwaerts */
				m_WalkWidth_1 += (lX >> 6);
				if (m_WalkWidth_1 > (lX + m_VectorBobsBitmapsBlue[m_ZoomSpot_1].getWidth()) ) {
					m_WalkWidth_1 = -1000000;
				}
				/* Auflaufweg Waage WechselPosi/Nega */
				m_ZoomSpot_1 += m_DirecSpot_1;
				int l = m_VectorBobsBitmapsBlue.length;
				if (m_ZoomSpot_1 >= l) {
					m_ZoomSpot_1 = l-1;
					m_DirecSpot_1 = -1;
				}
				if (m_ZoomSpot_1 < 0) {
					m_ZoomSpot_1 = 0;
					m_DirecSpot_1 = 1;
				}
	    	}
	    	if (m_WalkWidth_2 != -1000000) {
		    	m_MainPaint.setColor(Color.BLACK - (m_ZoomSpot_2 << 29));
		        cv.drawBitmap(m_VectorBobsBitmapsRed[m_ZoomSpot_2], m_WalkWidth_2-(m_VectorBobsBitmapsRed[m_ZoomSpot_2].getWidth()>>1), wy + ((LineVector.m_sinus_table[m_SineSpot_2] * lFromBottom) >> 6) - (lY>>4) -(m_VectorBobsBitmapsRed[m_ZoomSpot_2].getHeight()>>1), m_MainPaint);
		        /* Grobwellenschlagtakt */
				m_SineSpot_2 += 16;
				if (m_SineSpot_2 >= LineVector.m_sinus_table.length) m_SineSpot_2 = 0;
				/* Auflaufweg Waage vorwaerts */
				m_WalkWidth_2 += (lX >> 5);
				if (m_WalkWidth_2 > (lX + m_VectorBobsBitmapsRed[m_ZoomSpot_2].getWidth()) ) {
					m_WalkWidth_2 = -1000000;
				}
				/* Auflaufweg Waage WechselPosi/Nega */
				m_ZoomSpot_2 += m_DirecSpot_2;
				int l = m_VectorBobsBitmapsRed.length;
				if (m_ZoomSpot_2 >= l) {
					m_ZoomSpot_2 = l-1;
					m_DirecSpot_2 = -1;
				}
				if (m_ZoomSpot_2 < 0) {
					m_ZoomSpot_2 = 0;
					m_DirecSpot_2 = 1;
				}
	    	}
	    	/* Synchronisierte Wechsel? */
	    	if (m_WalkWidth_1 == -1000000 && m_WalkWidth_2 == -1000000) {
	    		m_EnterTimeStamp = System.currentTimeMillis() + 15000;
				m_WalkWidth_1 = -m_VectorBobsBitmapsBlue[0].getWidth();
				m_WalkWidth_2 = -m_VectorBobsBitmapsRed[0].getWidth();
				m_SineSpot_1 = 0;
				m_SineSpot_2 = 0;
				m_DirecSpot_1 = 1;
				m_DirecSpot_2 = 1;
				m_SineSpot_1 = 0;
				m_SineSpot_2 = (LineVector.m_sinus_table.length >> 2);
	    	}
	    }
		// 30 Sek langes anzeigen der kreise
		if (System.currentTimeMillis() - m_StarDreamTimeStamp >= 0) {
			m_StarDreamTimeStamp = System.currentTimeMillis() + 30000;
			m_StarDreamTimeChg++;
			m_StarDreamTimeBlend = -1;
			m_ObjZoom = 0;
		}
		// Komet
	    if (System.currentTimeMillis() - m_JanKometTimeStamp >= 0) {
	    	// Frames 76 to 83 replay frames 68 to 75, so the last two rows play twice while the
	    	// comet fades out.
	    	int lC = m_JanKometTimeFrame;
			if (lC >= (19*4)) {
				lC -= (2*4);
			}
            // The frame number becomes column lC%4 and overall row lC/4; dividing that row's pixel
            // offset by one sheet height picks the bitmap, the remainder the row in it. E.g. frame
            // 45 is column 1, row 11, so sheet 2, row 1.
            m_SourceRect.left = (lC%4) * m_JanKometFrameWidth;
            m_SourceRect.top = (lC>>2) * m_JanKometFrameHeigth;
            int lMaxFrames = (m_JanKometFrameHeigth * 5);
            lC = m_SourceRect.top / lMaxFrames;
            m_SourceRect.top = m_SourceRect.top % lMaxFrames;
            m_SourceRect.right = m_SourceRect.left + m_JanKometFrameWidth;
            m_SourceRect.bottom = m_SourceRect.top + m_JanKometFrameHeigth;
            // Drawn at twice the frame size near the lower left, two frame heights plus an eighth
            // of the view height above the bottom.
            m_DestinationRect.left = lX>>4;
            m_DestinationRect.top = lY - (m_JanKometFrameHeigth<<1) - (lY>>3);
            m_DestinationRect.right = m_DestinationRect.left + (m_JanKometFrameWidth<<1);
            m_DestinationRect.bottom = m_DestinationRect.top + (m_JanKometFrameHeigth<<1);
            if (m_JansKometBitmap[lC] != null ) {
            	m_MainPaint.setAlpha(m_JanKometTimeAlpha );
            	cv.drawBitmap(m_JansKometBitmap[lC], m_SourceRect, m_DestinationRect, m_MainPaint );
            }
            // Alpha rises 0x11 per frame from 0x44 and reaches 255 after 11 frames; from frame 76
            // it falls again, and after frame 83 the animation resets and waits 20 s.
            m_JanKometTimeFrame++;
            if (m_JanKometTimeFrame >= (19*4)) {
            	if (m_JanKometTimeAlpha > 0)
				{
				  m_JanKometTimeAlpha -= 0x11;
				}
            } else {
    			if (m_JanKometTimeAlpha < 255) {
    				m_JanKometTimeAlpha += 0x11;
    			}
            }
            if (m_JanKometTimeFrame >= ((19*4)+8)) {
            	m_JanKometTimeFrame = 0;
            	m_JanKometTimeAlpha = 0x44;
            	m_JanKometTimeStamp = System.currentTimeMillis() + 20000;
            }

	    }
		// Figur im Strahl
	    if (System.currentTimeMillis() - m_JansJetManStamp >= 0) {
	    	// The figure sheet holds 20x29 px frames, ten per row; e.g. frame 23 is read from
	    	// (60,58).
	    	int lC = m_JansJetManTimeFrame;
            m_SourceRect.left = (lC%10) * 20;
            m_SourceRect.top = (lC/10) * 29;
            m_SourceRect.right = m_SourceRect.left + 20;
            m_SourceRect.bottom = m_SourceRect.top + 29;
            m_DestinationRect.left = lX - 40 - (lX / 6);
            m_DestinationRect.top = lY >> 3;
            int lDrawSize;
            // Target width scales the 20 px frame: portrait uses lX*20/240, landscape lY*29/320,
            // and the height keeps the 20:29 ratio; a 480x800 view gives 40x58.
            if (lY > lX) {
            	lDrawSize = (lX * 20) / 240;
            } else {
            	lDrawSize = (lY * 29) / 320;
            }
            m_DestinationRect.right = m_DestinationRect.left + lDrawSize;
            m_DestinationRect.bottom = m_DestinationRect.top + ((lDrawSize * 29) / 20);
            m_MainPaint.setAlpha(m_JansJetManTimeAlpha);
            cv.drawBitmap(m_JansJetMan, m_SourceRect, m_DestinationRect, m_MainPaint);
            // Frames 0 to 109 play; alpha climbs until frame 98, then falls by 0x11 per frame, and
            // after frame 109 the figure waits 20 s.
            m_JansJetManTimeFrame++;
	        if (m_JansJetManTimeFrame >= (9*10 + 8)) {
	        	if (m_JansJetManTimeAlpha > 0) {
	        		m_JansJetManTimeAlpha -= 0x11;
	        	}
	        } else {
	        	if (m_JansJetManTimeAlpha < 255) {
	        		m_JansJetManTimeAlpha += 0x11;
	        	}
	        }
	        if (m_JansJetManTimeFrame >= (11*10)) {
	        	m_JansJetManStamp = System.currentTimeMillis() + 20000;
	        	m_JansJetManTimeAlpha = 0x44;
	        	m_JansJetManTimeFrame = 0;
	        }
	    }
		// 2 Textzeilen
	    if (System.currentTimeMillis() - m_CreditsTimeStamp >= 0) {
	    	if (System.currentTimeMillis() - m_PhaseTimeStamp >= 0) {
				 m_PhaseTimeStamp = System.currentTimeMillis() + 3000;
				 m_IntroTextChg++;
		    }
		    if (m_IntroTextChg != m_IntroTextIdx) {
		    	// Each step reads two table entries, so the text table must have an even length.
		    	if (m_IntroTextIdx >= m_WelcomeTextCount) {
		    		m_CreditsTimeStamp = System.currentTimeMillis() + 30000;
		    		m_PhaseTimeStamp = m_CreditsTimeStamp + 3000;
		    		m_IntroTextIdx = 0;
		    		m_IntroTextChg = -1;
		    	} else {
					m_CurTitleString1 = Playground.theApp.getString( m_WelcomeTexts[m_IntroTextIdx] );
					m_CurTitleString2 = Playground.theApp.getString( m_WelcomeTexts[m_IntroTextIdx+1] );
					m_IntroTextIdx += 2;
					m_IntroTextChg = m_IntroTextIdx;
		    	}
		     }
		    // White minus 0x70000000 is 0x8FFFFFFF, drawing both lines partly transparent.
		    m_MainPaint.setColor(Color.WHITE-0x70000000);
			cv.drawText( m_CurTitleString1, m_TextPosX_1, m_TextPosY_1, m_MainPaint );
			cv.drawText( m_CurTitleString2, m_TextPosX_2, m_TextPosY_2, m_MainPaint );
	    }
        // just do a scroller fuer ganz hinten
	    if (System.currentTimeMillis() - m_ScrollerTimeStamp >= 0) {
		    if (m_Scroller != null ) {
			    if (m_Scroller.Paint(m_MainPaint, cv) == false ) {
			    	m_ScrollerTimeStamp = m_CreditsTimeStamp + 30000;
			    }
		    }
	    }
		m_MainPaint.setColor(Color.WHITE);
	    // Fade-Farbe Blending at the end
        if ((m_StarDreamTimeBlend & (~0xFFFFFF)) != 0) {
        	cv.drawColor(m_StarDreamTimeBlend, PorterDuff.Mode.XOR);
        	m_StarDreamTimeBlend -= 0x11000000;
        }
    }
	/** 2D STrings. */
	private int m_TextPosX_1, m_TextPosX_2, m_TextPosY_1, m_TextPosY_2;
    /** Liefert den Zustand der Instanz. */
	public static int Get_State() {
		return m_CoreState;
	}
	/** Neuer Programmzustand. */
	public static void Set_State(int new_state) {
		// Leave_State and Enter_State still see the old state in m_CoreState; the new value is
		// written only after both, and without a registered instance only the value changes.
		if (m_CurInstance != null) {
			m_CurInstance.Leave_State(m_CoreState,new_state);
		}
		if (m_CurInstance != null) {
			m_CurInstance.Enter_State(m_CoreState,new_state);
		}
		m_CoreState = new_state;
	}
	/** Hier Zeuege abbauen. */
	private void Leave_State(int old_state,int new_state) {
		// No state needs cleanup on leaving; every state falls to the default branch.
		switch(old_state) {
			default:
				break;
		}
	}
	/** Hier Zeuege anlegen. */
	private void Enter_State(int old_state,int new_state) {
		switch(new_state){
			// Scene clocks are set relative to now: texts after 5 s, the comet after 11 s, bobs
			// and the jet figure after 20 s, the first shape change after 30 s and the scroller
			// after 35 s. The bob start positions read the bitmap widths, so those arrays must
			// already exist.
			case CoreState.STATE_RUN_1:
				m_EnterTimeStamp = System.currentTimeMillis() + 20000; // erster Auftritt
				m_CreditsTimeStamp = System.currentTimeMillis() + 5000;
				m_PhaseTimeStamp = m_CreditsTimeStamp + 3000;
				m_ScrollerTimeStamp = m_CreditsTimeStamp + 30000;
				m_StarDreamTimeStamp = System.currentTimeMillis() + 30000;
				m_StarDreamTimeChg = 0;
				m_JanKometTimeStamp = System.currentTimeMillis() + 11000;
				m_JanKometTimeFrame = 0;
				m_JanKometTimeAlpha = 0x44;
				m_JansJetManStamp = System.currentTimeMillis() + 20000;
				m_JansJetManTimeFrame = 0;
				m_JansJetManTimeAlpha = 0x44;
				m_IntroTextChg = -1;
				m_WalkWidth_1 = -m_VectorBobsBitmapsBlue[0].getWidth();
				m_WalkWidth_2 = -m_VectorBobsBitmapsRed[0].getWidth();
				m_SineSpot_1 = 0;
				m_SineSpot_2 = (LineVector.m_sinus_table.length >> 2);
				break;
			// Destroy stops redraw requests, releases the music and unregisters the view so a new
			// one can initialise.
			case CoreState.STATE_DESTROY:
				if (m_UpdateTimer != null) {
					m_UpdateTimer.cancel();
				}
				FreeMusic();
				m_CurInstance = null;
				break;
		}
	}
	/** InitMusic */
	private static void InitMusic(int lMediaID) {
		// An id of 0 only releases the player; any other id replaces the current player with a new
		// looping one when audio is enabled. Exceptions are ignored, so the view then runs without
		// music.
		m_CurMediaId = lMediaID;
		// Schalter, um es zu deaktivieren
		if (m_CurMediaId == 0) {
			if (m_MediaPlayer != null) {
				try {
					FreeMusic();
				} catch(Exception lEx) {
				}
			}
		} else if (m_AudioEnable) {
			if (m_MediaPlayer != null) {
				try {
					FreeMusic();
				} catch(Exception lEx) {
				}
			}
			try {
				m_MediaPlayer = MediaPlayer.create(m_Context, lMediaID );
				if (m_MediaPlayer != null) {
					m_MediaPlayer.setLooping(true);
					m_MediaPlayer.start();
				}
			}
			catch(Exception lEx) {

			}
		}
	}
	private static void FreeMusic() {
		// stop is tried separately so release still runs if stop throws; the id is cleared in
		// every case so a later InitPlayfieldView starts music again.
		try {
			if (m_MediaPlayer != null) {
				try {
					m_MediaPlayer.stop();
				} catch(Exception lEx) {
				}
				m_MediaPlayer.release();
				m_MediaPlayer = null;
			}
		}catch(Exception lEx) {
		}
		m_CurMediaId = 0;
	}
	/** Gibt es bereits einen Media-Player?
	  * \return true ist bereits da.*/
	public static boolean Is_MusicInit()
	{
	  // True while a player exists, that is between a successful InitMusic and the next FreeMusic.
	  return m_MediaPlayer != null;
	}
}
