package zenlero.arena;

import java.util.ArrayList;
import java.util.Arrays;

final class RomePlan {

	/**
	 * Kind indexes the two-slot caches EDGES, LIGHT and BLOCKS, so only 0 and 1 are valid there.
	 * build() treats any kind other than CIRCUS as the colosseum.
	 */
	static final int COLOSSEUM = 0, CIRCUS = 1;

	// materials; MATERIALS is their count
	static final int AIR = 0, SAND = 1, RING_MARK = 2, RED = 3, MARBLE = 4,
			MARBLE_BRICK = 5, PILLAR = 6, CARVED = 7, SEAT = 8, AISLE = 9,
			TRAVERTINE = 10, CORNICE = 11, CHISELED = 12, DARK = 13, BARS_X = 14,
			BARS_Z = 15, BARRIER = 16, GOLD = 17, RED_CLOTH = 18, AWNING_WHITE = 19,
			AWNING_RED = 20, MAST = 21, GROUND = 22, PAVING = 23, GRANITE = 24,
			WATER = 25, ROOF = 26, LATTICE_X = 27, EGG = 28, DOLPHIN = 29,
			MATERIALS = 30;

	// plans cover x and z in [-HALF, HALF)
	static final int HALF = 80;
	static final int BAR_TOP = 40; // height of the barrier lid over the floor
	static final int RING = 20;
	static final int SECTIONS = 3;

	// colosseum: ellipse half-axes and band edges, measured out from the arena wall
	static final double CB = 27, CA = 44;
	static final int PODIUM = 5;
	static final double C_SEATS = 4, C_WALK = 10, C_WALL = 12, C_UPPER = 13,
			C_PORTICO = 19, C_FACADE = 22, C_OUT = 24;
	static final int C_TOP = 25;
	static final int BAYS = 80;

	// circus: straight run up to TH, half-width TO, start gates at CARCERES_Z
	static final double TH = 35, TO = 20;
	static final double SPINA = 2, SPINA_END = 33, META_AT = 39.5, META_R = 2.5;
	static final int T_PODIUM = 4;
	static final double T_SEATS = 3, T_WALK = 9, T_WALL = 11, T_UPPER = 12,
			T_FACADE = 16, T_OUT = 18;
	static final int T_TOP = 18;
	static final int GATE_HOUSE = 6, TOWER = 12, ARCH_TOP = 14;
	static final double CARCERES_Z = -55;

	/** true where (px, pz) lies on the open floor, at least margin away from the
	 *  arena wall and, in the circus, from the spina and the metae */
	static boolean inside(int kind, double px, double pz, double margin) {
		if (kind == COLOSSEUM) {
			// The margin shrinks both half-axes, which is not an exact constant-distance offset of
			// the ellipse.
			double a = CB - margin, b = CA - margin;
			return px * px / (a * a) + pz * pz / (b * b) < 1;
		}
		double r = TO - margin;
		if (Math.abs(px) >= r || pz <= CARCERES_Z + margin || (pz > TH && Math.hypot(px, pz - TH) >= r))
			return false;
		// The spina is a capsule on x = 0 from -SPINA_END to SPINA_END. The metae sit mirrored at
		// ±META_AT.
		return spinaDistance(px, pz) >= SPINA + margin && Math.hypot(px, Math.abs(pz) - META_AT) >= META_R + margin;
	}

	private static double spinaDistance(double px, double pz) {
		// Distance to that segment. For example, (1, 35) gives hypot(1, 2), about 2.24.
		return Math.hypot(px, Math.max(0, Math.abs(pz) - SPINA_END));
	}

	static boolean withinEdge(int kind, double px, double pz) {
		if (kind == COLOSSEUM) return px * px / (CB * CB) + pz * pz / (CA * CA) < 1;
		return Math.abs(px) < TO && pz > CARCERES_Z
				&& (pz <= TH || Math.hypot(px, pz - TH) < TO);
	}

	private static final Ring[] EDGES = new Ring[2];

	private static Ring edge(int kind) {
		synchronized (EDGES) {
			if (EDGES[kind] == null) EDGES[kind] = kind == COLOSSEUM ? ellipse(CB, CA) : circusEdge();
			return EDGES[kind];
		}
	}

	/** for a point outside the arena wall: the point margin beyond the nearest
	 *  wall point and the outward unit normal there; null inside the wall or
	 *  within margin of it */
	static double[] pushBack(int kind, double px, double pz, double margin) {
		if (withinEdge(kind, px, pz)) return null;
		Ring ring = edge(kind);
		double dist, nx, nz;
		// nearest() writes its result into shared fields of a cached Ring, so the call and the
		// reads must stay under one lock.
		synchronized (ring) {
			ring.nearest(px, pz);
			dist = ring.dist;
			nx = ring.nx;
			nz = ring.nz;
		}
		// This also guards the division below when the point sits on the wall.
		if (dist <= margin || dist < 1e-9) return null;
		double ux = (px - nx) / dist, uz = (pz - nz) / dist;
		return new double[] {nx + ux * margin, nz + uz * margin, ux, uz};
	}

	private static final byte[][][] LIGHT = new byte[2][][];
	static long lightNs;

	/** sky light per 16-block section as nibble arrays, computed once per plan;
	 *  opacity is indexed by material, missing entries count as opaque */
	static byte[][] skyLight(int kind, int[] opacity) {
		synchronized (LIGHT) {
			// lightNs is nonzero only after the call that did the computing. Once a kind is
			// cached, the opacity passed on later calls is ignored.
			lightNs = 0;
			if (LIGHT[kind] == null) {
				long start = System.nanoTime();
				LIGHT[kind] = light(kind, opacity);
				lightNs = System.nanoTime() - start;
			}
			return LIGHT[kind];
		}
	}

	private static byte[][] light(int kind, int[] opacity) {
		// The 48-block height is three 16-block light sections. work() uses the same cell layout:
		// x outer, then z, then y.
		int side = HALF * 2, height = 48;
		byte[] block = new byte[side * side * height];
		for (int b : blocks(kind)) {
			int m = material(b);
			// A material with no opacity entry counts as 15 and blocks all light. Air is never in
			// the block list, so its cells stay 0 and let light through.
			int o = m < opacity.length ? opacity[m] : 15;
			block[((x(b) + HALF) * side + z(b) + HALF) * height + y(b)] = (byte) Math.max(0, Math.min(15, o));
		}
		byte[] level = new byte[block.length];
		// one queue of cell indices per light level
		int[][] queue = new int[16][];
		int[] count = new int[16];
		// Each queue starts with room for 4096 cells and doubles when full. A cell can sit in
		// several queues; only its current level counts.
		for (int l = 0; l < 16; l++) queue[l] = new int[4096];
		// open sky: full light down each column to its first non-clear cell
		for (int c = 0; c < side * side; c++)
			for (int y = height - 1, i = c * height + y; y >= 0 && block[i] == 0; y--, i--) {
				level[i] = 15;
				if (count[15] == queue[15].length) queue[15] = Arrays.copyOf(queue[15], count[15] * 2);
				queue[15][count[15]++] = i;
			}
		int[] dx = {1, -1, 0, 0, 0, 0}, dz = {0, 0, 1, -1, 0, 0}, dy = {0, 0, 0, 0, 1, -1};
		// Levels run from 15 down, so each cell is expanded at its final, highest level. Level 1
		// is skipped because it would give its neighbours 0.
		for (int l = 15; l >= 2; l--)
			for (int q = 0; q < count[l]; q++) {
				int i = queue[l][q];
				// This is a stale entry: the cell was raised to a higher level after it was
				// queued.
				if (level[i] != l) continue;
				// This splits the flat index back into coordinates, in the same order used to
				// build it.
				int y = i % height, zi = i / height % side, xi = i / height / side;
				for (int k = 0; k < 6; k++) {
					int nx = xi + dx[k], nz = zi + dz[k], ny = y + dy[k];
					if (nx < 0 || nx >= side || nz < 0 || nz >= side || ny < 0 || ny >= height) continue;
					int j = (nx * side + nz) * height + ny;
					byte o = block[j];
					// A fully opaque cell neither receives nor passes light. Other cells take at
					// least 1 off the level. For example, level 12 into a cell of opacity 3 gives
					// 9.
					if (o >= 15) continue;
					// full sky light falls straight down through clear cells without loss
					int v = l - (l == 15 && k == 5 && o == 0 ? 0 : Math.max(1, o));
					if (v > level[j]) {
						level[j] = (byte) v;
						if (count[v] == queue[v].length) queue[v] = Arrays.copyOf(queue[v], count[v] * 2);
						queue[v][count[v]++] = j;
					}
				}
			}
		byte[][] sections = new byte[CHUNKS * CHUNKS * SECTIONS][];
		for (int c = 0; c < CHUNKS * CHUNKS; c++) {
			// Chunks are numbered x-major from the -HALF corner, the same order chunk() uses. For
			// example, c = 12 covers cells x 16..31 and z 32..47 from the corner.
			int x0 = c / CHUNKS * 16, z0 = c % CHUNKS * 16;
			for (int s = 0; s < SECTIONS; s++) {
				byte[] nibbles = new byte[2048];
				for (int y = 0; y < 16; y++)
					for (int z = 0; z < 16; z++)
						for (int x = 0; x < 16; x++) {
							byte v = level[((x0 + x) * side + z0 + z) * height + s * 16 + y];
							// This is the section's y, z, x nibble order. Even indices fill the
							// low nibble and odd indices the high one. For example, x = 1 at y =
							// 0, z = 0 is the high nibble of byte 0.
							int n = y << 8 | z << 4 | x;
							nibbles[n >> 1] |= (byte) ((n & 1) == 0 ? v : v << 4);
						}
				sections[c * SECTIONS + s] = nibbles;
			}
		}
		return sections;
	}

	/** receives every block a plan places */
	interface Sink {
		void set(int x, int y, int z, int material);
	}

	/** a closed ring resampled at quarter-block spacing; at holds the arc length
	 *  of each sample, nearest() leaves its result in dist, t, nx and nz */
	static final class Ring {
		final double[] px, pz, at;
		final double length;
		final int n;
		double dist, t, nx, nz; // last nearest()

		Ring(double[] xs, double[] zs) {
			// cum holds the arc length to each input point. The last entry includes the closing
			// segment back to the first point.
			double[] cum = new double[xs.length + 1];
			for (int i = 0; i < xs.length; i++)
				cum[i + 1] = cum[i] + Math.hypot(xs[(i + 1) % xs.length] - xs[i],
						zs[(i + 1) % xs.length] - zs[i]);
			length = cum[xs.length];
			// Samples are about 0.25 apart, with at least 16. The colosseum ellipse, about 226
			// blocks round, gets about 905.
			n = Math.max(16, (int) Math.round(length / 0.25));
			px = new double[n]; pz = new double[n]; at = new double[n];
			for (int k = 0, i = 0; k < n; k++) {
				double s = length * k / n;
				while (i < xs.length - 1 && cum[i + 1] < s) i++;
				// Repeated input points give a zero-length segment. f = 0 avoids dividing by zero
				// there.
				double f = cum[i + 1] == cum[i] ? 0 : (s - cum[i]) / (cum[i + 1] - cum[i]);
				px[k] = xs[i] + (xs[(i + 1) % xs.length] - xs[i]) * f;
				pz[k] = zs[i] + (zs[(i + 1) % xs.length] - zs[i]) * f;
				at[k] = s;
			}
		}

		/** new ring moved outward by the given distance along the normals */
		Ring offset(double outward) {
			double[] xs = new double[n], zs = new double[n];
			for (int i = 0; i < n; i++) {
				int a = (i + n - 1) % n, b = (i + 1) % n;
				double dx = px[b] - px[a], dz = pz[b] - pz[a], len = Math.hypot(dx, dz);
				// The normal is the tangent turned to (dz, -dx). It points outward only for rings
				// wound like ellipse() and circusEdge(), where x grows toward the start of z's
				// increase.
				xs[i] = px[i] + (+dz / len) * outward;
				zs[i] = pz[i] + (-dx / len) * outward;
			}
			return new Ring(xs, zs);
		}

		void nearest(double x, double z) {
			int best = 0;
			double bd = Double.MAX_VALUE;
			// coarse over every eighth sample, then the neighbours of the best one
			for (int k = 0; k < n; k += 8) {
				double d = (px[k] - x) * (px[k] - x) + (pz[k] - z) * (pz[k] - z);
				if (d < bd) { bd = d; best = k; }
			}
			for (int k = best - 8; k <= best + 8; k++) {
				// This wraps negative and overflowing indices round the closed ring.
				int j = ((k % n) + n) % n;
				double d = (px[j] - x) * (px[j] - x) + (pz[j] - z) * (pz[j] - z);
				if (d < bd) { bd = d; best = j; }
			}
			dist = Math.sqrt(bd);
			t = at[best]; nx = px[best]; nz = pz[best];
			// fine, over the two segments either side
			for (int k = best - 1; k <= best; k++) {
				int j = ((k % n) + n) % n, l = (j + 1) % n;
				double ex = px[l] - px[j], ez = pz[l] - pz[j], g = ex * ex + ez * ez;
				if (g == 0) continue;
				double f = Math.max(0, Math.min(1, ((x - px[j]) * ex + (z - pz[j]) * ez) / g));
				double d = Math.hypot(px[j] + ex * f - x, pz[j] + ez * f - z);
				// t becomes the arc length at the projected point, not at the sample.
				if (d < dist) { dist = d; t = at[j] + Math.sqrt(g) * f; nx = px[j] + ex * f; nz = pz[j] + ez * f; }
			}
		}
	}

	private static final class Plan {
		final int kind;
		final Sink out;
		final double[][] d = new double[HALF * 2][HALF * 2];
		final int[][] h = new int[HALF * 2][HALF * 2];
		/**
		 * Only writes through set() update these bits. y must stay below 64.
		 */
		final long[][] full = new long[HALF * 2][HALF * 2]; // bit y set where the column holds a block
		final boolean[][] floor = new boolean[HALF * 2][HALF * 2];

		Plan(int kind, Sink out) {
			this.kind = kind;
			this.out = out;
		}

		int h(int x, int z) {
			// Cells outside the plan count as height 0, so the fill base next to the border drops
			// to ground.
			return x < -HALF || x >= HALF || z < -HALF || z >= HALF ? 0 : h[x + HALF][z + HALF];
		}

		double d(int x, int z) {
			// There is no bounds check here; callers pass only cells inside the plan.
			return d[x + HALF][z + HALF];
		}

		boolean floor(int x, int z) {
			return x < -HALF || x >= HALF || z < -HALF || z >= HALF ? false : floor[x + HALF][z + HALF];
		}

		void set(int x, int y, int z, int m) {
			if (x < -HALF || x >= HALF || z < -HALF || z >= HALF) return;
			out.set(x, y, z, m);
			if (m != AIR) full[x + HALF][z + HALF] |= 1L << y; else full[x + HALF][z + HALF] &= ~(1L << y);
		}

		void column(int x, int z, int y0, int y1, int m) {
			for (int y = y0; y <= y1; y++) set(x, y, z, m);
		}

		/** a lid at BAR_TOP over the floor, and every empty cell up to it within
		 *  two blocks of the floor filled with barrier */
		void barriers() {
			for (int x = -HALF; x < HALF; x++)
				for (int z = -HALF; z < HALF; z++) {
					// The lid goes through out directly, so it is not recorded in full. barriers()
					// must run after everything else is placed.
					if (floor(x, z)) { out.set(x, BAR_TOP, z, BARRIER); continue; }
					boolean side = false;
					for (int dx = -2; dx <= 2 && !side; dx++)
						for (int dz = -2; dz <= 2; dz++)
							if (floor(x + dx, z + dz)) { side = true; break; }
					if (!side) continue;
					// Only empty cells are filled, so walls already built stay.
					for (int y = 1; y <= BAR_TOP; y++)
						if ((full[x + HALF][z + HALF] >> y & 1) == 0) out.set(x, y, z, BARRIER);
				}
		}
	}

	static void build(int kind, Sink out) {
		if (kind == CIRCUS) circus(new Plan(kind, out)); else colosseum(new Plan(kind, out));
	}

	private static double frac(double v) {
		return v - Math.floor(v);
	}

	// --- colosseum ---------------------------------------------------------

	private static Ring ellipse(double a, double b) {
		int steps = 720;
		double[] xs = new double[steps], zs = new double[steps];
		for (int k = 0; k < steps; k++) {
			double u = 2 * Math.PI * k / steps;
			xs[k] = a * Math.cos(u);
			zs[k] = b * Math.sin(u);
		}
		return new Ring(xs, zs);
	}

	// distance outside the arena wall -> top block of the stands
	private static int colosseumHeight(double d) {
		if (d < 0) return 0;
		if (d < C_SEATS) return PODIUM;
		// For example, d = 7 gives 6 + 2 = 8, and d = 16 in the upper seats gives 14 + 2 = 16.
		if (d < C_WALK) return 6 + (int) ((d - C_SEATS) * 2 / 3.0); // lower seats
		if (d < C_WALL) return 10;   // walkway
		if (d < C_UPPER) return 13;  // dividing wall
		if (d < C_PORTICO) return 14 + (int) ((d - C_UPPER) * 5 / 6.0); // upper seats
		if (d < C_FACADE) return 19; // portico over the seats
		if (d < C_OUT) return C_TOP; // outer wall
		return 0;
	}

	private static void colosseum(Plan plan) {
		Ring guide = ellipse(CB, CA);
		// The offsets put these rings at the walkway and facade bands, so bays line up with the
		// stands.
		Ring passage = guide.offset(12);   // seat bays and awnings are counted along this ring
		Ring portico = guide.offset(23.5); // facade bays
		int bays = 16;

		for (int x = -HALF; x < HALF; x++)
			for (int z = -HALF; z < HALF; z++) {
				double px = x + 0.5, pz = z + 0.5;
				boolean floor = inside(COLOSSEUM, px, pz, 0);
				guide.nearest(px, pz);
				plan.d[x + HALF][z + HALF] = floor ? -guide.dist : guide.dist;
				plan.floor[x + HALF][z + HALF] = floor;
				plan.h[x + HALF][z + HALF] = colosseumHeight(plan.d[x + HALF][z + HALF]);
			}

		for (int x = -HALF; x < HALF; x++)
			for (int z = -HALF; z < HALF; z++) {
				double px = x + 0.5, pz = z + 0.5, d = plan.d(x, z);
				int top = plan.h(x, z);
				if (d < 0) {
					// the sand, with a marked ring
					double r = Math.hypot(px, pz);
					plan.set(x, 0, z, Math.abs(r - RING) < 0.5 ? RING_MARK : SAND);
				} else if (d >= C_OUT) {
					plan.set(x, 0, z, d < 30 ? PAVING : GROUND);
				} else {
					// fill starts one below the lowest neighbouring top
					int base = Math.max(0, Math.min(Math.min(top, plan.h(x - 1, z)),
							Math.min(plan.h(x + 1, z), Math.min(plan.h(x, z - 1), plan.h(x, z + 1)))) - 1);

					// Fill runs from one below the lowest 4-neighbour top. For example, top 8 with
					// neighbours 7, 8, 9, 8 gives base 6. When it ends above ground, y = 0 gets
					// travertine.
					if (base > 0) plan.set(x, 0, z, TRAVERTINE);
					if (d < 1) {
						// podium wall, pillars at eight evenly spaced points per quarter
						guide.nearest(px, pz);
						// s folds the arc length into a half perimeter and o mirrors it, so the
						// pattern is symmetric within each half. module is a ninth of a quarter,
						// about 6.3 blocks. k = 1..8 are the pillar spots, each within half a
						// block.
						double span = guide.length / 4;
						double s = guide.t % (2 * span);
						double module = span / 9;
						double o = s > span ? 2 * span - s : s;
						long k = Math.round(o / module);
						boolean grid = k >= 1 && k <= 8 && Math.abs(o - k * module) < 0.5;
						plan.set(x, 0, z, MARBLE_BRICK);
						plan.set(x, 1, z, grid ? PILLAR : RED);
						plan.column(x, z, 2, 4, grid ? PILLAR : MARBLE);
						plan.set(x, 5, z, MARBLE_BRICK);
					} else if (d < C_SEATS) {
						plan.column(x, z, base, top - 1, MARBLE_BRICK);
						plan.set(x, top, z, MARBLE);
					} else if (d < C_FACADE) {
						passage.nearest(px, pz);
						double u = frac(passage.t / passage.length * bays);
						// With 16 bays along the passage, a pier is the last 0.75 block at each
						// end of a bay, and a door is within 0.6 of its centre.
						boolean pier = Math.abs(u - 0.5) * passage.length / bays > passage.length / bays / 2 - 0.75;
						boolean door = Math.abs(u - 0.5) * passage.length / bays < 0.6;

						if (d < C_WALK || (d >= C_UPPER && d < C_PORTICO)) {
							// seat rows, with an aisle at each bay boundary
							plan.column(x, z, base, top - 1, TRAVERTINE);
							plan.set(x, top, z, pier ? AISLE : SEAT);
						} else if (d < C_WALL) {
							plan.column(x, z, base, top - 1, TRAVERTINE);
							plan.set(x, top, z, CORNICE);
						} else if (d < C_UPPER) {
							// wall between the tiers: openings at the aisles, cloth and gold mid-bay
							plan.column(x, z, base, 10, TRAVERTINE);
							plan.column(x, z, 11, 12, pier ? DARK : (door ? RED_CLOTH : MARBLE_BRICK));
							plan.set(x, 13, z, door ? GOLD : MARBLE_BRICK);
						} else {
							// covered portico: columns at the inner edge, roof beyond
							plan.column(x, z, base, top - 1, TRAVERTINE);
							plan.set(x, top, z, CORNICE);
							boolean inner = d < 20;
							// This gives 80 column spots round the passage, each 0.3 of a repeat
							// wide, shifted 0.15.
							if (inner && frac(passage.t / passage.length * BAYS + 0.15) < 0.3)
								plan.column(x, z, top + 1, top + 4, PILLAR);
							plan.set(x, top + 5, z, inner ? CORNICE : ROOF);
						}

						// awning over the seats, striped red and white
						if (d >= 11 && d < C_PORTICO)
							plan.set(x, 24 + (int) ((d - 11) / 2.7), z,
									(int) Math.floor(passage.t / passage.length * BAYS / 2.0) % 2 == 0 ? AWNING_RED : AWNING_WHITE);
					} else if (d < 23) {
						plan.column(x, z, base, top, TRAVERTINE);
					} else {
						// the facade: three arcaded storeys and an attic
						portico.nearest(px, pz);
						// This gives 80 facade repeats, shifted 0.16 so each pilaster spans a
						// repeat boundary. Rows of six make storeys at y 1..6, 7..12 and 13..18,
						// each with a cornice on top.
						double rep = portico.t / portico.length * 80 + 0.16;
						double width = frac(rep);
						boolean pilaster = width < 0.32;
						plan.set(x, 0, z, TRAVERTINE);
						for (int y = 1; y <= 18; y++) {
							int row = (y - 1) % 6;
							plan.set(x, y, z, row == 5 ? CORNICE
									: pilaster ? (row == 4 ? CARVED : PILLAR)
									: (row > 2 && !(row == 3 && width > 0.5 && width < 0.82)) ? TRAVERTINE : DARK);
						}
						for (int y = 19; y <= 25; y++)
							plan.set(x, y, z, y == 25 ? CORNICE : (pilaster ? CHISELED
									: (y == 22 && (int) Math.floor(rep) % 2 == 0 && width > 0.5 && width < 0.82 ? DARK : TRAVERTINE)));
						// awning masts on the attic
						if (width > 0.06 && width < 0.26) plan.column(x, z, 26, 28, MAST);
					}
				}
			}

		// gates through the podium at both ends of both axes; the x-axis ones get
		// a carved lintel and a box above
		for (int side = -1; side <= 1; side += 2)
			for (int x = -HALF; x < HALF; x++)
				for (int z = -HALF; z < HALF; z++) {
					double px = x + 0.5, pz = z + 0.5, d = plan.d(x, z);
					// This pass runs after the main fill, so gate blocks replace what was placed
					// there. Each side value scans the whole plan once.
					if (d < 0 || d >= 6) continue;
					// pz * side > 20 picks the two ends on the z axis. There the gate runs across
					// x.
					if (pz * side > 20) gate(plan, x, z, px, d, 4, BARS_X);
					if (px * side > 20)
						gate(plan, x, z, pz, d, 4, BARS_Z);

					if (px * side > 20 && Math.abs(pz) < 3) {
						if (d < 1) plan.set(x, 6, z, CARVED);
						else if (d < 4) {
							plan.set(x, 6, z, RED_CLOTH);
							if (Math.abs(pz) > 2 && (d < 2 || d >= 3)) plan.column(x, z, 7, 9, PILLAR);
							plan.set(x, 10, z, d < 2 ? GOLD : RED_CLOTH);
						}
					}
				}

		plan.barriers();
	}

	// a gate five blocks wide: bars in the wall, an open passage behind it, dark beyond
	private static void gate(Plan plan, int x, int z, double along, double d, int rise, int bars) {
		double off = Math.abs(along);
		// Cells more than 3 from the axis are left as built. Under 2 from it the gate is open, and
		// from 2 to 3 are the jambs.
		if (off >= 3) return;
		if (d < 1) {
			if (off < 2) { plan.column(x, z, 1, rise, bars); plan.set(x, rise + 1, z, CARVED); }
			else { plan.column(x, z, 1, rise, PILLAR); plan.set(x, rise + 1, z, CARVED); }
		} else if (d < 5) {
			plan.set(x, 0, z, DARK);
			if (off < 2) plan.column(x, z, 1, rise, AIR); else plan.column(x, z, 1, rise, DARK);
		} else {
			plan.column(x, z, 0, rise, DARK);
		}
	}

	// --- circus ------------------------------------------------------------

	/** straight sides from the start gates to TH, closed by a half circle */
	private static Ring circusEdge() {
		ArrayList<double[]> pts = new ArrayList<>();
		// Start at (TO, CARCERES_Z) and go up the +x side, round the curve and back down. The Ring
		// closes along the start line.
		pts.add(new double[] {TO, CARCERES_Z});
		pts.add(new double[] {TO, TH});
		for (int q = 1; q < 90; q++) {              // the curved end
			double u = Math.PI * q / 90;
			pts.add(new double[] {TO * Math.cos(u), TH + TO * Math.sin(u)});
		}
		pts.add(new double[] {-TO, TH});
		pts.add(new double[] {-TO, CARCERES_Z});
		double[] xs = new double[pts.size()], zs = new double[pts.size()];
		for (int i = 0; i < xs.length; i++) { xs[i] = pts.get(i)[0]; zs[i] = pts.get(i)[1]; }
		return new Ring(xs, zs);
	}

	// distance outside the track wall -> top block of the stands
	private static int circusHeight(double d) {
		if (d < T_SEATS) return T_PODIUM;
		// For example, d = 6 gives 5 + 2 = 7. The upper band rises one block per block, so d = 14
		// gives 14.
		if (d < T_WALK) return 5 + (int) ((d - T_SEATS) * 2 / 3.0);
		if (d < T_WALL) return 9;
		if (d < T_UPPER) return 11;
		if (d < T_FACADE) return 12 + (int) (d - T_UPPER);
		if (d < T_OUT) return T_TOP;
		return 0;
	}

	// which front each cell of the carceres row gets: 0 bars, 1 pillar, 2 lattice
	private static int stall(int x) {
		// This mirrors about x = -0.5, so x = -1 matches x = 0. The pattern is: a = 0..1 bars, 2
		// pillar, then lattice, lattice, pillar repeating (5, 8, 11 are pillars).
		int a = x >= 0 ? x : -1 - x;
		if (a < 2) return 0;
		if (a == 2) return 1;
		return (a - 3) % 3 == 2 ? 1 : 2;
	}

	// distance along the outer side from the start gates, continued round the curve
	private static double fromGates(double px, double pz) {
		// Both sides are measured the same way. The straight run ends at 90, and the middle of the
		// curve (px = 0) is at about 90 + 20·π/2 ≈ 121.4.
		return pz <= TH ? pz - CARCERES_Z : TH - CARCERES_Z + TO * Math.atan2(pz - TH, Math.abs(px));
	}

	private static boolean inTower(double px, double pz) {
		return Math.abs(px) >= 20 && Math.abs(px) < 24 && pz > -62 && pz < -52;
	}

	private static boolean inArch(double px, double pz, double d) {
		return Math.abs(px) < 5 && pz > 45 && d >= 0 && d < 19;
	}

	private static void circus(Plan plan) {
		Ring edge = circusEdge();
		Ring portico = edge.offset(17.5);
		// Bays are about 4.7 blocks long on the facade ring, rounded to a whole number so they
		// close evenly.
		int bays = (int) Math.round(portico.length / 4.7);

		for (int x = -HALF; x < HALF; x++)
			for (int z = -HALF; z < HALF; z++) {
				double px = x + 0.5, pz = z + 0.5;
				boolean floor = Math.abs(px) < TO && pz > CARCERES_Z && (pz <= TH || Math.hypot(px, pz - TH) < TO);
				edge.nearest(px, pz);
				double d = floor ? -edge.dist : edge.dist;
				int top;
				// The order of these tests sets priority: floor, then towers, the gate house, the
				// arch, the box, and the stands.
				if (floor) top = spinaDistance(px, pz) < SPINA || Math.hypot(px, Math.abs(pz) - META_AT) < META_R ? 2 : 0;
				else if (inTower(px, pz)) top = TOWER;
				else if (pz < CARCERES_Z) top = Math.abs(px) < TO && pz > -62 ? GATE_HOUSE : 0;
				else if (inArch(px, pz, d)) top = ARCH_TOP;
				else if (px < 0 && Math.abs(pz) < 5 && d >= 1 && d < 9) top = 9; // the box on the long side
				else top = circusHeight(d);
				plan.d[x + HALF][z + HALF] = d;
				plan.floor[x + HALF][z + HALF] = floor;
				plan.h[x + HALF][z + HALF] = top;
			}

		for (int x = -HALF; x < HALF; x++)
			for (int z = -HALF; z < HALF; z++) {
				double px = x + 0.5, pz = z + 0.5, d = plan.d(x, z);
				int top = plan.h(x, z);
				int base = Math.max(0, Math.min(Math.min(top, plan.h(x - 1, z)), Math.min(plan.h(x + 1, z), Math.min(plan.h(x, z - 1), plan.h(x, z + 1)))) - 1);

				if (d < 0) {
					if (top == 0) {
						// track sand, with a marble line at z = 0 on the +x half
						plan.set(x, 0, z, z == 0 && px > 0 ? MARBLE : SAND);
					}
					else {
						// spina and meta base
						plan.set(x, 0, z, MARBLE_BRICK);
						plan.set(x, 1, z, MARBLE_BRICK);
						plan.set(x, 2, z, MARBLE);
					}
				} else if (top == 0) {
					plan.set(x, 0, z, GROUND);
				} else {
					if (base > 0) plan.set(x, 0, z, TRAVERTINE);
					if (inTower(px, pz)) {
						// corner towers, crenellated, with openings on the faces
						boolean face = !inTower(px - 1, pz) || !inTower(px + 1, pz) || !inTower(px, pz - 1) || !inTower(px, pz + 1);
						plan.column(x, z, 0, top - 1, TRAVERTINE);
						plan.set(x, top, z, CORNICE);
						if (face) {
							plan.set(x, 1, z, RED);
							plan.set(x, 9, z, (x + z & 1) == 0 ? DARK : TRAVERTINE);
							if ((x + z & 1) == 0) plan.set(x, top + 1, z, TRAVERTINE);
						}
					} else if (pz < CARCERES_Z) {
						if (z == -56) {
							// front of the starting stalls
							int cell = stall(x);
							plan.set(x, 0, z, MARBLE_BRICK);
							if (cell == 1) { plan.column(x, z, 1, 3, PILLAR); plan.set(x, 4, z, CARVED); }
							else if (cell == 2) { plan.column(x, z, 1, 3, LATTICE_X); plan.set(x, 4, z, MARBLE); }
							else plan.column(x, z, 1, 4, BARS_X);
							plan.set(x, 5, z, CORNICE);
							plan.set(x, 6, z, MARBLE_BRICK);
							if (cell == 1) plan.set(x, 7, z, CARVED);
						} else {
							plan.column(x, z, base, top - 1, TRAVERTINE);
							plan.set(x, top, z, CORNICE);
							if (z == -57) plan.column(x, z, 0, 4, DARK); // inside of the stalls
							if (Math.abs(px) < 3 && z >= -59) {
								// the starter's box over the middle stalls
								boolean edgeCol = Math.abs(px) > 2, back = z == -59;
								plan.set(x, top, z, RED_CLOTH);
								if (edgeCol && back) plan.column(x, z, top + 1, top + 3, PILLAR);
								plan.set(x, top + 4, z, RED_CLOTH);
							}
						}
						if (Math.abs(px) < 3 && z == -56) {
							if (Math.abs(px) > 2) plan.column(x, z, 7, 9, PILLAR);
							plan.set(x, 10, z, GOLD);
						}
					} else if (inArch(px, pz, d)) {
						// triumphal arch through the curved end
						double w = Math.abs(px);
						for (int y = 0; y <= ARCH_TOP; y++) {
							boolean open = w < 2 && y >= 1 && (y <= 7 || (y == 8 && w < 1));
							int m = y >= 13 ? CARVED
									: y == 12 ? CORNICE
											: (d < 1 && w >= 2 && w < 3 && y >= 1 && y <= 9) ? PILLAR
													: (y == 1 ? RED
															: (y % 4 == 0 ? MARBLE_BRICK : MARBLE));
							if (open) m = d < 1 ? BARS_X : (d < 6 ? AIR : DARK);
							if (y == 0 && w < 2) m = DARK;
							plan.set(x, y, z, m);
						}
						if (w < 2 && d >= 2 && d < 5) plan.set(x, ARCH_TOP + 1, z, GOLD);
					} else if (d < 1) {
						// podium wall with a pillar every eight blocks
						double s = fromGates(px, pz);
						// There is a post every 8 blocks along the wall, except within the first 4
						// from the gates.
						boolean post = s > 4 && Math.abs(s - Math.round(s / 8) * 8) < 0.5;
						plan.set(x, 0, z, MARBLE_BRICK);
						plan.set(x, 1, z, post ? PILLAR : RED);
						plan.column(x, z, 2, 3, post ? PILLAR : MARBLE);
						plan.set(x, 4, z, MARBLE_BRICK);
					} else if (px < 0 && Math.abs(pz) < 5 && d < 9) {
						// the box on the long side: columned front, closed back, gold at the centre
						plan.column(x, z, base, top - 1, MARBLE_BRICK);
						plan.set(x, top, z, Math.abs(pz) < 2 ? RED_CLOTH : MARBLE);
						boolean pier = d < 2, bay = d >= 8;
						int p = z + 5;
						if (pier && (p == 0 || p == 3 || p == 6 || p == 9)) plan.column(x, z, top + 1, top + 4, PILLAR);
						if (bay) plan.column(x, z, top + 1, top + 4, (p == 4 || p == 5) ? DARK : MARBLE_BRICK);
						plan.set(x, top + 5, z, pier ? ((p == 4 || p == 5) ? GOLD : CARVED) : ROOF);
						if (!pier && (p == 4 || p == 5)) plan.set(x, top + 6, z, ROOF);
					} else if (d < T_FACADE) {
						// Seat bays repeat every 14 blocks from the gates. The aisle is the first
						// 1.5 blocks and the door is within 0.6 of the bay middle.
						double width = frac(fromGates(px, pz) / 14);
						boolean aisle = width * 14 < 1.5, door = Math.abs(width - 0.5) * 14 < 0.6;
						if (d < T_SEATS) {
							plan.column(x, z, base, top - 1, MARBLE_BRICK);
							plan.set(x, top, z, MARBLE);
						} else if (d >= T_WALK && d < T_UPPER) {
							if (d < T_WALL) {
								plan.column(x, z, base, top - 1, TRAVERTINE);
								plan.set(x, top, z, CORNICE);
							} else {
								// wall between the tiers
								plan.column(x, z, base, 9, TRAVERTINE);
								plan.set(x, 10, z, aisle ? DARK : (door ? RED_CLOTH : MARBLE_BRICK));
								plan.set(x, 11, z, aisle ? DARK : (door ? GOLD : MARBLE_BRICK));
							}
						} else {
							plan.column(x, z, base, top - 1, TRAVERTINE);
							plan.set(x, top, z, aisle ? AISLE : SEAT);
						}
					} else if (d < 17) {
						plan.column(x, z, base, top, TRAVERTINE);
					} else {
						// the facade: two arcaded storeys and an attic
						portico.nearest(px, pz);
						double rep = portico.t / portico.length * bays, width = frac(rep);
						// The row at z = -55 on the start line is all pilaster.
						boolean pilaster = width < 0.32 || z == -55;
						plan.set(x, 0, z, TRAVERTINE);
						for (int y = 1; y <= 12; y++) {
							int row = (y - 1) % 6;
							plan.set(x, y, z, row == 5 ? CORNICE
									: pilaster ? (row == 4 ? CARVED : PILLAR)
									: (row > 2 && !(row == 3 && width > 0.5 && width < 0.82)) ? TRAVERTINE : DARK);
						}
						for (int y = 13; y <= T_TOP; y++)
							plan.set(x, y, z, y == T_TOP ? CORNICE : (pilaster ? CHISELED : TRAVERTINE));
						// a mast with a banner on every third bay
						if (width < 0.2 && (int) Math.floor(rep) % 3 == 0) {
							plan.column(x, z, 19, 21, MAST);
							plan.set(x, 22, z, RED_CLOTH);
						}
					}
				}
			}

		// The spina runs after the main fill, so it replaces the base placed on the floor.
		// barriers() must come last to see every block.
		spina(plan);
		plan.barriers();
	}

	private static void spina(Plan plan) {
		// obelisk in the middle
		for (int x = -2; x <= 1; x++)
			for (int z = -2; z <= 1; z++) plan.set(x, 3, z, MARBLE_BRICK);
		for (int x = -1; x <= 0; x++)
			for (int z = -1; z <= 0; z++) {
				plan.column(x, z, 4, 15, GRANITE);
				plan.set(x, 16, z, GOLD);
			}
		for (int side = -1; side <= 1; side += 2) {
			// basin
			for (int k = 4; k <= 8; k++) {
				// Negative-side z = -1 - k mirrors k about z = -0.5, the centre line of the cell
				// grid.
				int z = side > 0 ? k : -1 - k;
				plan.set(-1, 2, z, WATER);
				plan.set(0, 2, z, WATER);
			}
			// lap counters: eggs on one half, dolphins on the other
			int start = 11, end = 23;
			for (int k = start; k <= end; k++) {
				int z = side > 0 ? k : -1 - k;
				boolean step = k == start || k == end;
				for (int x = -1; x <= 0; x++) {
					if (step) plan.column(x, z, 3, 5, PILLAR);
					plan.set(x, 6, z, MARBLE);
					// Every second row of the 13 holds an ornament, 7 per side.
					if ((k - start) % 2 == 0) plan.set(x, 7, z, side > 0 ? EGG : DOLPHIN);
				}
			}
			// small roofed shrine
			for (int k = 27; k <= 30; k++) {
				int z = side > 0 ? k : -1 - k;
				for (int x = -2; x <= 1; x++) {
					boolean corner = (x == -2 || x == 1) && (k == 27 || k == 30);
					if (corner) plan.column(x, z, 3, 5, PILLAR);
					plan.set(x, 6, z, (x == -2 || x == 1) ? CARVED : ROOF);
					if (x == -1 || x == 0) plan.set(x, 7, z, ROOF);
				}
			}
			// gilded posts around the meta
			int meta = (int) Math.floor(META_AT);
			// The posts sit at x = -2 and 1, just outside the 2-wide spina, one block either side
			// of row floor(META_AT).
			for (int x : new int[] {-2, 1})
				for (int k : new int[] {meta - 1, meta + 1}) {
					int z = side > 0 ? k : -1 - k;
					plan.column(x, z, 3, 6, PILLAR);
					plan.set(x, 7, z, GOLD);
				}
		}
	}

	// --- block lists -------------------------------------------------------

	private static final int[][] BLOCKS = new int[2][];
	private static final int[][][] BY_CHUNK = new int[2][][];
	static final int CHUNKS = 10;

	/** every placed block of a plan, packed as x | z | y | material */
	static int[] blocks(int kind) {
		synchronized (BLOCKS) {
			if (BLOCKS[kind] == null) work(kind);
			return BLOCKS[kind];
		}
	}

	/** the same blocks split by 16x16 chunk */
	static int[][] byChunk(int kind) {
		synchronized (BLOCKS) {
			if (BLOCKS[kind] == null) work(kind);
			return BY_CHUNK[kind];
		}
	}

	static int x(int b) {
		return (b >>> 20) - HALF;
	}

	static int z(int b) {
		return (b >>> 12 & 0xff) - HALF;
	}

	static int y(int b) {
		return b >>> 6 & 0x3f;
	}

	static int material(int b) {
		return b & 0x3f;
	}

	private static void work(int kind) {
		int side = HALF * 2, height = 48;
		byte[] cells = new byte[side * side * height];
		// Blocks outside 0..47 in y are dropped. A later set to the same cell replaces the earlier
		// one, and AIR clears it.
		build(kind, (x, y, z, m) -> {
			if (y >= 0 && y < height) cells[((x + HALF) * side + z + HALF) * height + y] = (byte) m;
		});
		int count = 0;
		for (byte c : cells)
			if (c != 0) count++;
		int[] all = new int[count];
		// Packing: x index from bit 20 up, z index in 8 bits (side 160 < 256), y in 6 bits (height
		// 48 < 64) and material in 6 bits, so materials must stay below 64. For example, x = -80,
		// z = 0, y = 5, SAND gives 80 << 12 | 5 << 6 | 1.
		for (int i = 0, k = 0; i < cells.length; i++)
			if (cells[i] != 0) all[k++] = i / height / side << 20 | i / height % side << 12 | i % height << 6 | cells[i];
		int[] sizes = new int[CHUNKS * CHUNKS];
		for (int b : all) sizes[chunk(b)]++;
		int[][] split = new int[sizes.length][];
		for (int c = 0; c < split.length; c++) split[c] = new int[sizes[c]];
		Arrays.fill(sizes, 0);
		for (int b : all) {
			int c = chunk(b);
			split[c][sizes[c]++] = b;
		}
		// Both arrays are published under the BLOCKS lock, which blocks() and byChunk() also hold.
		BY_CHUNK[kind] = split;
		BLOCKS[kind] = all;
	}

	private static int chunk(int b) {
		// The arithmetic shift floors negative coordinates. For example, x = -1 gives -1, which
		// becomes chunk column 4, and x in [-80, 80) maps to 0..9.
		return ((x(b) >> 4) + CHUNKS / 2) * CHUNKS + (z(b) >> 4) + CHUNKS / 2;
	}

}
