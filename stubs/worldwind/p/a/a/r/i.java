/* Stand-in for WorldWind's 4 x 4 matrix, row by row. */
package p.a.a.r;

public class i {
    public double[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /** this = this * other */
    public i f(i other) {
        double[] result = new double[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                for (int n = 0; n < 4; n++) {
                    result[row * 4 + col] += m[row * 4 + n] * other.m[n * 4 + col];
                }
            }
        }
        m = result;
        return this;
    }

    /** Inverts this matrix by Gauss-Jordan elimination; a singular matrix is left as it is. */
    public i d() {
        double[] a = m.clone(), inverse = new i().m;
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
                    pivot = row;
                }
            }
            if (a[pivot * 4 + col] == 0) {
                // A singular matrix returns unchanged here, whereas WorldWind's matrix inversion
                // throws an IllegalArgumentException.
                return this;
            }
            for (int n = 0; n < 4; n++) {
                double t = a[col * 4 + n]; a[col * 4 + n] = a[pivot * 4 + n]; a[pivot * 4 + n] = t;
                t = inverse[col * 4 + n]; inverse[col * 4 + n] = inverse[pivot * 4 + n]; inverse[pivot * 4 + n] = t;
            }
            double scale = a[col * 4 + col];
            for (int n = 0; n < 4; n++) {
                a[col * 4 + n] /= scale;
                inverse[col * 4 + n] /= scale;
            }
            for (int row = 0; row < 4; row++) {
                double factor = a[row * 4 + col];
                if (row != col && factor != 0) {
                    for (int n = 0; n < 4; n++) {
                        a[row * 4 + n] -= factor * a[col * 4 + n];
                        inverse[row * 4 + n] -= factor * inverse[col * 4 + n];
                    }
                }
            }
        }
        m = inverse;
        return this;
    }

    /**
     * Un-projects a screen point, with this matrix as the inverse of projection times modelview:
     * near and far get the points at the near and far planes. False for an empty viewport.
     */
    public boolean o(double x, double y, s_2 viewport, r_2 near, r_2 far) {
        if (viewport.c <= 0 || viewport.d <= 0) {
            return false;
        }
        double ndcX = 2 * (x - viewport.a_4) / viewport.c - 1;
        double ndcY = 2 * (y - viewport.b) / viewport.d - 1;
        return transform(ndcX, ndcY, -1, near) && transform(ndcX, ndcY, 1, far);
    }

    /** Applies this matrix to the point (x, y, z, 1); false when the point maps to infinity. */
    public boolean transform(double x, double y, double z, r_2 result) {
        double w = m[12] * x + m[13] * y + m[14] * z + m[15];
        if (w == 0) {
            return false;
        }
        result.x = (m[0] * x + m[1] * y + m[2] * z + m[3]) / w;
        result.y = (m[4] * x + m[5] * y + m[6] * z + m[7]) / w;
        result.z = (m[8] * x + m[9] * y + m[10] * z + m[11]) / w;
        return true;
    }
}
