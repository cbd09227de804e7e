package welmenex.playground_droid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/////////////////////////////////////////////////////////////////////////////
final public class StarWay3D {
    private	Canvas	m_Canvas;			// Rendering surface
    private	int	m_MidX, m_MidY;
    private	int	m_MaxX, m_MaxY;
    private	Paint	m_Paint;			// Paint for drawing
    private	int	m_StarCount;			// Number of stars in the field
    Random	m_RndGenerator;				// For initialize	
    private	OneStar	m_StarField[];			// Array of stars to work with

    public StarWay3D( int cnt, int cx, int cy) {
	// Initialize field	    
	m_MidX = cx>>1;
	m_MidY = cy>>1;
	m_MaxX = cx;
	m_MaxY = cy;
	
	m_StarCount = cnt;
	m_StarField = new OneStar[m_StarCount];
	// This is necessary for repeatable sequences
	m_RndGenerator = new Random();
	// A fixed seed gives the same star field on every start.
	m_RndGenerator.setSeed( 180576);
	// Init the entire star field
	for (int i = 0; i < m_StarCount ; i++) {
	    m_StarField[i] = new OneStar();
	    // Positions are centred on the screen middle, from -cx/2 to about cx/2. A cx or cy of zero
	    // makes the modulo throw.
	    m_StarField[i].x = (Math.abs( m_RndGenerator.nextInt()) % cx) - m_MidX;
	    m_StarField[i].y = (Math.abs( m_RndGenerator.nextInt()) % cy) - m_MidY;
	    // Depth runs from 1 to 128 so the later division by z never divides by zero.
	    m_StarField[i].z = (Math.abs( m_RndGenerator.nextInt()) & 127) + 1;
	}
	
	m_Paint = new Paint(); 
        m_Paint.setStyle( Paint.Style.STROKE );
        m_Paint.setColor( Color.WHITE);
        m_Paint.setAntiAlias( false);
    } // StarWay3D()
    
    public final void Paint( final Canvas cv) {
	m_Canvas = cv;
	// Iterate over all stars
	for (int i = 0; i < m_StarCount ; i++) {
	    // Move the star towards the viewer
	    m_StarField[i].z -= 3;
	    // A star that reaches the viewer is sent back to the far plane with the same x and y.
	    if (m_StarField[i].z < 1) {
		m_StarField[i].z = 127;
	    }
	    // Draw the star from new position
	    m_StarField[i].Draw_Star();
	}
	m_Paint.setColor( Color.WHITE);
    } // Paint()

    public final void Effect( final Canvas cv) {
	m_Canvas = cv;
	// Iterate over all stars
	for (int i = 0; i < m_StarCount ; i++) {
	    // Move the star towards the viewer
	    m_StarField[i].z -= 3;
	    if (m_StarField[i].z < 1) {
		m_StarField[i].z = 127;
	    }
	    // Draw the star from new position
	    m_StarField[i].Draw_Alternate();
	}
	m_Paint.setColor( Color.WHITE);
    } // Effect()
    
    public final void Circles( final Canvas cv) {
	m_Canvas = cv;
	// Iterate over all stars
	for (int i = 0; i < m_StarCount ; i++) {
	    // Move the star towards the viewer
	    m_StarField[i].z -= 3;
	    if (m_StarField[i].z < 1) {
		// Unlike the other modes, a star that passes the viewer gets a new random position.
		m_StarField[i].x = (Math.abs( m_RndGenerator.nextInt()) % m_MaxX) - m_MidX;
		m_StarField[i].y = (Math.abs( m_RndGenerator.nextInt()) % m_MaxY) - m_MidY;
		m_StarField[i].z = 127;
	    }
	    // Draw the star from new position
	    m_StarField[i].Draw_Circles();
	}
	m_Paint.setColor( Color.WHITE);
    } // Circles()

    /////////////////////////////////////////////////////////////////////////////
    private final class OneStar {
	int	x,y,z;
	public OneStar() {
	    x = 0;
	    y = 0;
	    z = 1;
	}
	private final void Draw_Star() {
	    // Perspective projection: x*128/z. At z 128 the offset equals x, at z 1 it is 128 times
	    // larger.
	    int	x2_create = (x<<7) / z + m_MidX;
	    int	y2_create = (y<<7) / z + m_MidY;
	    // Nearer stars are brighter: z 127 gives 80, z 1 gives 206. Alpha is fixed at 0xA0.
	    int	color = (127 - z) + 80;
	    m_Paint.setColor( 0xA0000000 | (color<<16) | (color<<8) | (color));
	    if (y2_create < m_MaxY) {
		m_Canvas.drawPoint( x2_create, y2_create, m_Paint);
	    }
	}
	// Little bit better version
	private final void Draw_Alternate() {
	    // Adding 32 to the depth limits the enlargement to 128/33, about four times, so close
	    // stars stay nearer the screen.
	    int	x2_create = (x<<7) / (z+32) + m_MidX;
	    int	y2_create = (y<<7) / (z+32) + m_MidY;
	    int r,g,b;
	    // Cross arm length grows as the star comes near: z below 104 gives at least 1, z 8 gives
	    // 5.
	    int	w_create = (128 - z ) / 24;
	    int col_create = ((127 - z) * 3>>1) + 64;
	    // Red and green rise with distance from the centre on x and y and are clipped to 255; blue
	    // is the base brightness only.
	    r = col_create + (x>=0 ? x : -x);
	    if ( r > 255) {
		r = 255;
	    }
	    g = col_create + (y>=0 ? y : -y);
	    if ( g > 255) {
		g = 255;
	    }
	    b = col_create;
	    m_Paint.setColor(0xFF000000 | (r<<16) | (g<<8) | (b));
	    if (w_create > 0) {
		// Draw a "cross" for this star
		m_Canvas.drawLine( x2_create, y2_create-w_create, x2_create+1, y2_create+w_create+1, m_Paint);
		m_Canvas.drawLine( x2_create-w_create, y2_create, x2_create+w_create+1, y2_create+1, m_Paint);
		if (w_create < 32) {
		    int	x1 = x2_create + 1;
		    int	x2 = x2_create - 1;
		    int	y1 = y2_create + 1;
		    int	y2 = y2_create - 1;
		    // Dimmer
			col_create -= 32;
	    		r = col_create + (x>=0 ? x : -x);
	    		if ( r > 255) {
				r = 255;
		 	}
	    		g = col_create + (y>=0 ? y : -y);
	    		if ( g > 255) {
		    		g = 255;
				}
	    		b = col_create;
	    		m_Paint.setColor(0xFF000000 | (r<<16) | (g<<8) | (b));
		    // Draw first circle
		    m_Canvas.drawPoint( x1, y2, m_Paint);
		    m_Canvas.drawPoint( x1, y1, m_Paint);
		    m_Canvas.drawPoint( x2, y2, m_Paint);
		    m_Canvas.drawPoint( x2, y1, m_Paint);
		    if (w_create < 16) {
			// Another darkening for second circle
			col_create -= 32;
    			r = col_create + (x>=0 ? x : -x);
    			if ( r > 255) {
				r = 255;
	 		}
    			g = col_create + (y>=0 ? y : -y);
    			if (g > 255) {
	    			g = 255;
			}
    			b = col_create;
    			m_Paint.setColor(0xFF000000 | (r<<16) | (g<<8) | (b));
			// Draw second circle
			m_Canvas.drawPoint( x1, y2_create - 2, m_Paint);
			m_Canvas.drawPoint( x1, y2_create + 2, m_Paint);
			m_Canvas.drawPoint( x2, y2_create - 2, m_Paint);
			m_Canvas.drawPoint( x2, y2_create + 2, m_Paint);
			// Far out in x-direction
			x1 = x2_create + 2;
			x2 = x2_create - 2;
			m_Canvas.drawPoint( x1, y2, m_Paint);
			m_Canvas.drawPoint( x1, y1, m_Paint);
			m_Canvas.drawPoint( x2, y2, m_Paint);
			m_Canvas.drawPoint( x2, y1, m_Paint);
		    }
		}
	    }
	    else {
		// Just one point here
		m_Canvas.drawPoint( x2_create, y2_create, m_Paint);
	    }
	} // Draw_Alternate()
	private final void Draw_Circles() {
	    int	x2_create = (x<<7) / z + m_MidX;
	    int	y2_create = (y<<7) / z + m_MidY;
	    int	color = (127 - z) + 80;
	    // Only the blue channel carries the brightness here.
	    m_Paint.setColor( 0xA0000000 | (color));
	    if (y2_create < m_MaxY) {
		// Radius grows from 0 at the far plane to almost half the screen width near the viewer.
		int	radius = ((m_MidX * (128-z))>>7);
		if (radius > 0) {
		    m_Canvas.drawCircle( x2_create, y2_create, radius, m_Paint);
		}
	    }
	} // Draw_Circles()
    } // OneStar
} // StarWay3D
