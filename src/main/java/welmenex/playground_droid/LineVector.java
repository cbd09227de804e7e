package welmenex.playground_droid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Arrays;
import java.util.Random;

/////////////////////////////////////////////////////////////////////////////
// 3D vector object: its points are rotated and projected with perspective,
// then drawn as lines and filled faces, or as bobs (one bitmap per point).
/////////////////////////////////////////////////////////////////////////////
final public class LineVector {
    // All object tables have one format:
    //   { point count n, then x,y,z of each of the n points,
    //     face count f, then for each face its corner count c and c point indices,
    //     line count l, then for each line its two point indices }
    // Coordinates lie within -EXTENT..EXTENT, x to the right, y downwards and z away from the
    // viewer. A face is turned to the viewer when its corners run clockwise on the screen.
    private static final int EXTENT = 128;
    // Distance of the viewer from the object's centre. It is more than EXTENT times the root of 3,
    // so every corner of the cube stays in front of the viewer, and less than twice EXTENT, so that
    // the inside cube at full zoom, turned any way, reaches the corners of a view of phone shape.
    private static final int DISTANCE = 232;
    // Number of bob sizes. The bob waves fade by (index << 29) in the alpha byte, so 8 is the most.
    private static final int BOB_SIZES = 8;

    /** One period of the sine in 256 steps, 64 at the peak; the cosine starts a quarter later. */
    public static final int[] m_sinus_table = new int[256];
    static {
	for (int i = 0; i < m_sinus_table.length; i++) {
	    // Index i covers i/256 of a turn, scaled by 64 and rounded: index 64 gives 64, index 32
	    // gives sin 45° × 64 = 45.25, so 45.
	    m_sinus_table[i] = (int) Math.round( Math.sin( i * 2.0 * Math.PI / m_sinus_table.length) * 64.0);
	}
    }

    /** Cube, its faces seen from outside. */
    public static final int[] m_vec_cube_filled_obj = {
	8,
	-EXTENT, -EXTENT, -EXTENT,   EXTENT, -EXTENT, -EXTENT,  -EXTENT,  EXTENT, -EXTENT,   EXTENT,  EXTENT, -EXTENT,
	-EXTENT, -EXTENT,  EXTENT,   EXTENT, -EXTENT,  EXTENT,  -EXTENT,  EXTENT,  EXTENT,   EXTENT,  EXTENT,  EXTENT,
	6,
	4, 0, 1, 3, 2,		// front
	4, 5, 4, 6, 7,		// back
	4, 4, 0, 2, 6,		// left
	4, 1, 5, 7, 3,		// right
	4, 4, 5, 1, 0,		// top
	4, 2, 3, 7, 6,		// bottom
	0
    };

    /** The same cube seen from inside: each face runs the other way round, so its inner walls show. */
    public static final int[] m_vec_cube_filled_obj_inside = Inside( m_vec_cube_filled_obj);

    /** Rose with four petals (r = cos 2a), drawn as lines. */
    public static final int[] m_vec_rose_linevec_obj = Rose( 64);

    private	int	m_PointCount;
    private	int	m_Points[];			// x,y,z of each point
    private	int	m_Faces[][];			// Point indices of each face
    private	int	m_Lines[];			// Two point indices for each line
    private	Bitmap	m_Bobs[];			// Bob sizes, smallest first (null: lines and faces)
    /**
     * These are package-private so that tests can read the projection.
     */
    int		m_ScreenX[], m_ScreenY[];		// Projected points, relative to the middle
    /**
     * CalcPolygons fills this. DrawObject reads it for the depth sort, the bob size and the
     * shading.
     */
    double	m_Rotated[];				// Rotated x,y,z of each point; z 0 is the centre, negative nearer
    private	Integer	m_Order[];			// Points from far to near, for the bobs
    private	Paint	m_Paint;
    private	Path	m_Path;

    public LineVector() {
	this( null);
    }

    public LineVector( Bitmap[] bobs) {
	m_Bobs = bobs;
	m_Paint = new Paint();
	m_Paint.setAntiAlias( false);
	m_Paint.setFilterBitmap( true);
	m_Path = new Path();
    } // LineVector()

    // The bob image in BOB_SIZES sizes, smallest first. The largest is an eighth of the shorter side.
    public static Bitmap[] GetVectorBobs( Context context, int lX, int lY, int resId) {
	// On a 480x800 screen the shorter side is 480.
	int	lSide = (lX < lY) ? lX : lY;
	Bitmap	bobs[] = new Bitmap[BOB_SIZES];
	for (int i = 0; i < BOB_SIZES; i++) {
	    // Size i is (i + 1) sixty-fourths of the side, so with 480 the widths run 7, 15, ... 60.
	    // The floor of 1 keeps a width above zero when the side is below 64.
	    int	w = (lSide * (i + 1)) >> 6;
	    if (w < 1) {
		w = 1;
	    }
	    bobs[i] = BitmapFromResource.Stretch( context, resId, w, 0, false);
	}
	return bobs;
    } // GetVectorBobs()

    // Takes an object table in the format given at the top.
    public final void Set_Polygons( final int[] obj) {
	int	p = 0;
	// p walks the table in its fixed order. A table shorter than its counts claim makes arraycopy
	// throw IndexOutOfBoundsException.
	m_PointCount = obj[p++];
	m_Points = new int[m_PointCount * 3];
	System.arraycopy( obj, p, m_Points, 0, m_Points.length);
	p += m_Points.length;
	m_Faces = new int[obj[p++]][];
	for (int i = 0; i < m_Faces.length; i++) {
	    m_Faces[i] = new int[obj[p++]];
	    System.arraycopy( obj, p, m_Faces[i], 0, m_Faces[i].length);
	    p += m_Faces[i].length;
	}
	// The line list is read last, and anything after it is ignored.
	m_Lines = new int[obj[p++] * 2];
	System.arraycopy( obj, p, m_Lines, 0, m_Lines.length);
	m_ScreenX = new int[m_PointCount];
	m_ScreenY = new int[m_PointCount];
	m_Rotated = new double[m_PointCount * 3];
	// The elements are Integer because Arrays.sort with a comparator needs objects. The order is
	// sorted in place each frame, starting from the previous frame's order.
	m_Order = new Integer[m_PointCount];
	for (int i = 0; i < m_PointCount; i++) {
	    m_Order[i] = i;
	}
    } // Set_Polygons()

    // Stars: points spread through the whole cube of the extent.
    public final void Set_Random_Polygons_1( int count) {
	// A fixed seed gives the same cloud on every start.
	Random	rnd = new Random( 180576);
	// The table has the count, then 3 × count coordinates, then a face count and a line count that
	// stay 0. For count 2 that is 9 entries.
	int	obj[] = new int[count * 3 + 3];
	obj[0] = count;
	for (int i = 1; i <= count * 3; i++) {
	    // nextInt(257) - 128 gives -128..128 inclusive.
	    obj[i] = rnd.nextInt( 2 * EXTENT + 1) - EXTENT;
	}
	Set_Polygons( obj);
    } // Set_Random_Polygons_1()

    // Stones: points on the surface of a ball of the extent.
    public final void Set_Random_Polygons_2( int count) {
	Random	rnd = new Random( 270875);
	int	obj[] = new int[count * 3 + 3];
	obj[0] = count;
	for (int i = 0; i < count; i++) {
	    // Three Gaussians give an evenly spread direction. Dividing by the length puts the point
	    // at radius EXTENT, and the 1e-9 keeps an all-zero draw from dividing by zero.
	    double x = rnd.nextGaussian(), y = rnd.nextGaussian(), z = rnd.nextGaussian();
	    double l = Math.sqrt( x * x + y * y + z * z) + 1e-9;
	    // The offset is +1 because obj[0] holds the count.
	    obj[i * 3 + 1] = (int) (x * EXTENT / l);
	    obj[i * 3 + 2] = (int) (y * EXTENT / l);
	    obj[i * 3 + 3] = (int) (z * EXTENT / l);
	}
	Set_Polygons( obj);
    } // Set_Random_Polygons_2()

    // Rotates the points around x, then y, then z (angles in degrees) and projects them. At the
    // centre depth EXTENT comes out as zoom / 32, so a zoom of (side << 4) reaches half the side.
    public final void CalcPolygons( int xAngle, int yAngle, int zAngle, int zoom) {
	double	sx = Math.sin( Math.toRadians( xAngle)), cx = Math.cos( Math.toRadians( xAngle));
	double	sy = Math.sin( Math.toRadians( yAngle)), cy = Math.cos( Math.toRadians( yAngle));
	double	sz = Math.sin( Math.toRadians( zAngle)), cz = Math.cos( Math.toRadians( zAngle));
	for (int i = 0; i < m_PointCount; i++) {
	    int		x = m_Points[i * 3], y = m_Points[i * 3 + 1], z = m_Points[i * 3 + 2];
	    // The turn is round x, then round y, then round z. Swapping the steps gives a different
	    // pose for the same angles.
	    double	y1 = y * cx - z * sx;
	    double	z1 = y * sx + z * cx;
	    double	x2 = x * cy + z1 * sy;
	    double	z2 = z1 * cy - x * sy;
	    double	x3 = x2 * cz - y1 * sz;
	    double	y3 = x2 * sz + y1 * cz;
	    // Perspective: nearer points spread out, farther points draw together.
	    double	f = (double) zoom * DISTANCE / (32.0 * EXTENT * (z2 + DISTANCE));
	    m_ScreenX[i] = (int) Math.round( x3 * f);
	    m_ScreenY[i] = (int) Math.round( y3 * f);
	    m_Rotated[i * 3] = x3;
	    m_Rotated[i * 3 + 1] = y3;
	    m_Rotated[i * 3 + 2] = z2;
	}
    } // CalcPolygons()

    // Draws the projected object around (midX, midY). rgb carries no alpha: faces turned to the
    // viewer are filled at fillAlpha (none at 0), shaded by their angle to the light, and edges and
    // lines are drawn in rgb at lineAlpha. A bob object draws each point's bob at lineAlpha, nearer
    // points larger and over the farther ones.
    public final void DrawObject( Canvas cv, int midX, int midY, int rgb, int fillAlpha, int lineAlpha) {
	if (m_Bobs != null) {
	    // Far to near, so the nearer bobs cover the farther ones
	    Arrays.sort( m_Order, (a, b) -> Double.compare( m_Rotated[b * 3 + 2], m_Rotated[a * 3 + 2]));
	    // drawBitmap takes only the paint's alpha, so no RGB is needed here.
	    m_Paint.setColor( lineAlpha << 24);
	    for (int n = 0; n < m_PointCount; n++) {
		int	i = m_Order[n];
		// The depth -EXTENT..EXTENT picks the size from the largest to the smallest.
		int	s = (int) Math.floor( (EXTENT - m_Rotated[i * 3 + 2]) * m_Bobs.length / (2 * EXTENT + 1));
		if (s < 0) s = 0;
		if (s >= m_Bobs.length) s = m_Bobs.length - 1;
		Bitmap	b = m_Bobs[s];
		// The bob is centred on the point.
		cv.drawBitmap( b, midX + m_ScreenX[i] - (b.getWidth() >> 1), midY + m_ScreenY[i] - (b.getHeight() >> 1), m_Paint);
	    }
	    return;
	}
	// The alpha bits are cleared so the OR with an alpha value below cannot be spoiled.
	rgb &= 0xFFFFFF;
	for (int[] face : m_Faces) {
	    // Twice the signed area on the screen: positive when the corners run clockwise
	    long	area = 0;
	    for (int k = 0; k < face.length; k++) {
		int	a = face[k], b = face[(k + 1) % face.length];
		// This is the shoelace sum, done in long so large screen coordinates cannot overflow.
		// (0,0),(1,0),(1,1),(0,1) gives +2: clockwise with y downwards.
		area += (long) m_ScreenX[a] * m_ScreenY[b] - (long) m_ScreenX[b] * m_ScreenY[a];
	    }
	    // Faces seen edge-on have area 0 and are skipped as well.
	    if (area <= 0) {
		continue;
	    }
	    m_Path.rewind();
	    m_Path.moveTo( midX + m_ScreenX[face[0]], midY + m_ScreenY[face[0]]);
	    for (int k = 1; k < face.length; k++) {
		m_Path.lineTo( midX + m_ScreenX[face[k]], midY + m_ScreenY[face[k]]);
	    }
	    m_Path.close();
	    if (fillAlpha > 0) {
		m_Paint.setStyle( Paint.Style.FILL);
		// The fill is drawn before the stroke so that the edges lie on top.
		m_Paint.setColor( (fillAlpha << 24) | Shade( face, rgb));
		cv.drawPath( m_Path, m_Paint);
	    }
	    if (lineAlpha > 0) {
		m_Paint.setStyle( Paint.Style.STROKE);
		m_Paint.setColor( (lineAlpha << 24) | rgb);
		cv.drawPath( m_Path, m_Paint);
	    }
	}
	// Free lines are drawn after every face and regardless of facing.
	if (lineAlpha > 0) {
	    m_Paint.setStyle( Paint.Style.STROKE);
	    m_Paint.setColor( (lineAlpha << 24) | rgb);
	    for (int k = 0; k < m_Lines.length; k += 2) {
		cv.drawLine( midX + m_ScreenX[m_Lines[k]], midY + m_ScreenY[m_Lines[k]],
			midX + m_ScreenX[m_Lines[k + 1]], midY + m_ScreenY[m_Lines[k + 1]], m_Paint);
	    }
	}
    } // DrawObject()

    // Flat shading: a face is the brighter the more it turns to a light from the upper left front,
    // so the walls of a cube in one colour stand apart.
    private int Shade( int[] face, int rgb) {
	double	r[] = m_Rotated;
	int	p0 = face[0] * 3, p1 = face[1] * 3, p2 = face[2] * 3;
	// Two edges from corner 0; their cross product is the normal. A face needs at least three
	// corners.
	double	ax = r[p1] - r[p0], ay = r[p1 + 1] - r[p0 + 1], az = r[p1 + 2] - r[p0 + 2];
	double	bx = r[p2] - r[p0], by = r[p2 + 1] - r[p0 + 1], bz = r[p2 + 2] - r[p0 + 2];
	double	nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
	// The light comes from (-1, -1, -2); the normal is taken on the side turned to the viewer.
	double	light = (nz > 0 ? -1 : 1) * (-nx - ny - 2 * nz) / (Math.sqrt( nx * nx + ny * ny + nz * nz) * Math.sqrt( 6.0) + 1e-9);
	int	s = 40 + (int) (160 * Math.max( 0.0, light));
	// Each channel is scaled by s/256, so it never exceeds 200/256 of rgb. Green 255 at s = 170
	// gives 169.
	return ((((rgb >> 16) & 0xFF) * s >> 8) << 16) | ((((rgb >> 8) & 0xFF) * s >> 8) << 8) | ((rgb & 0xFF) * s >> 8);
    } // Shade()

    // Copies an object table with the corners of each face in reverse order, which turns the faces
    // inwards.
    private static int[] Inside( final int[] obj) {
	// The clone keeps the counts, the coordinates and the lines. Only the corner indices are
	// rewritten, and reversing them flips the sign of the screen area.
	int	t[] = obj.clone();
	int	p = 1 + obj[0] * 3;
	for (int f = obj[p++]; f > 0; f--) {
	    int	c = obj[p++];
	    for (int k = 0; k < c; k++) {
		// This reads from obj and writes to t, so no index is overwritten before it is read.
		t[p + k] = obj[p + c - 1 - k];
	    }
	    p += c;
	}
	return t;
    } // Inside()

    // Builds the rose table: n points on r = cos 2a, each joined to the next.
    private static int[] Rose( int n) {
	// The size is count + 3n coordinates + face count + line count + 2n indices.
	int	obj[] = new int[1 + n * 3 + 1 + 1 + n * 2];
	int	p = 0;
	obj[p++] = n;
	int	len = m_sinus_table.length;
	for (int i = 0; i < n; i++) {
	    int	a = (i * len) / n;
	    // cos 2a is read as sin(2a + a quarter). A negative r puts the point on the opposite side,
	    // which gives the back petals. a = 0 gives r = 128 and the point (128, 0, 0).
	    int	r = (EXTENT * m_sinus_table[(2 * a + (len >> 2)) % len]) >> 6;
	    // x = r cos a and y = r sin a. The >> 6 undoes the table's factor of 64 and rounds towards
	    // minus infinity.
	    obj[p++] = (r * m_sinus_table[(a + (len >> 2)) % len]) >> 6;
	    obj[p++] = (r * m_sinus_table[a]) >> 6;
	    obj[p++] = 0;
	}
	obj[p++] = 0;
	obj[p++] = n;
	for (int i = 0; i < n; i++) {
	    obj[p++] = i;
	    // The last point joins back to the first, which closes the curve.
	    obj[p++] = (i + 1) % n;
	}
	return obj;
    } // Rose()
} // LineVector
