package zenlero.arena;

import zenlero.ghost.GhostSettings;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** A cheater's path that knows where you REALLY are - ghost wallhack. It strafes
 * on a circle that's always between {@link #minRadius} and {@link #maxRadius},
 * and periodically dashes past you to a point on your far side (higher settings
 * dash more often, and a hit makes it dash at once). */
final class CheaterPath implements AimPath {

    private final RandomSource random;
    private final double minRadius, maxRadius;

    private Vec3 truePos;         // wallhacked real position (XZ); Y rides a hop arc
    private double radiusGoal;    // where it's driving toward (re-rolled in range)
    private double dir = 1;       // strafe direction; flips on wall bumps / rerolls
    private double dashX,dashZ;   // current dash offset from the player (world units)
    private boolean atWall;
    private int dirTicks,radiusTicks,hop,dashTicks, // dashTicks<0 = a hit asked for a dash
            dashWait=60; // ticks until the next dash (set per difficulty in start())

    CheaterPath(RandomSource random, double minRadius, double maxRadius) {
        this.random=random; this.minRadius=minRadius; this.maxRadius=maxRadius;
        this.radiusGoal=(minRadius+maxRadius)/2;
    }

    /* Strafe speed (blocks/sec) - scales with difficulty. */
    private static double speed(GhostSettings.Difficulty d) {
        return switch(d){
            case EASY -> 6.5;
            case NORMAL -> 8.0;
            case HARD -> 9.0;
            case PRO -> 10.5;
        };
    }
    /* Ticks between circle-direction flips - shorter = more erratic strafing. */
    private static int dirChange(GhostSettings.Difficulty d,RandomSource r) {
        return switch(d){
            case EASY ->30+r.nextInt(30);
            case NORMAL ->15+r.nextInt(25);
            case HARD ->10+r.nextInt(20);
            case PRO ->6+r.nextInt(14);
        };
    }

    /* Ticks between dashes - scales with difficulty. Easy never dashes on its own. */
    private int dashWait(GhostSettings.Difficulty d) {
        return switch(d){
            case EASY -> Integer.MAX_VALUE; // never dashes on easy
            case NORMAL -> 80+random.nextInt(60); // occasional surprise on normal
            case HARD -> 50+random.nextInt(50); // frequent on hard
            case PRO -> 35+random.nextInt(40); // constant on pro
        };
    }

    @Override
    public void start(Player player, ArenaGhost ghost) {
        truePos=ghost.position();
        dashTicks=0;
        // The dash countdown restarts for each run. EASY gets Integer.MAX_VALUE, so in practice
        // only a hit makes it dash.
        dashWait=dashWait(ghost.settings.difficulty);
    }

    @Override
    public void onHit() { dashTicks=-1; } // a hit triggers a dash on the next move

    @Override
    public void move(Player player, ArenaGhost ghost) {
        GhostSettings.Difficulty d=ghost.settings.difficulty;
        // Covers move() running before start(), so truePos is never null below.
        if(truePos==null) start(player,ghost);

        Vec3 p=player.position();
        double dx=truePos.x-p.x, dz=truePos.z-p.z;
        double dist=Math.max(0.001,Math.sqrt(dx*dx+dz*dz));

        // Re-roll the circle radius every so often.
        if(--radiusTicks<=0){radiusTicks=10+random.nextInt(25);
            // Uniform in [minRadius, maxRadius), so the circle never leaves the configured band.
            radiusGoal=minRadius+random.nextDouble()*(maxRadius-minRadius);}
        // Flip circle direction randomly
        if(--dirTicks<=0){dirTicks=dirChange(d,random);
            if(random.nextDouble()<0.5) dir=-dir;}

        // Dash: fires after a hit, or when the wait runs out
        if(dashTicks<0||(dashTicks==0&&--dashWait<=0)) {
            radiusGoal=minRadius+random.nextDouble()*(maxRadius-minRadius);
            // (-dx, -dz) points from the ghost toward the player, so the target lies past the
            // player on the far side. The jitter is ±0.3 rad, about ±17°.
            double a=Math.atan2(-dz,-dx)+(random.nextDouble()-0.5)*0.6;
            dashX=Math.cos(a)*radiusGoal; dashZ=Math.sin(a)*radiusGoal;
            // A dash lasts at most 20 ticks, and it ends sooner on reaching its point or the floor
            // edge.
            dashTicks=20; dashWait=dashWait(d);
        }

        // The goal for this tick's movement, and how fast. A dash drives at a
        // point on the player's far side; otherwise it strafes on a circle around
        // you. Both are capped below so the body can only ever move this far in a
        // single tick.
        double goalX,goalZ,speedCap;
        if(dashTicks>0) {
            goalX=p.x+dashX; goalZ=p.z+dashZ; speedCap=DASH_SPEED; dashTicks--;
        } else {
            // The ghost's angle around the player, pushed 35° along dir, so the goal sits ahead on
            // the circle and it keeps orbiting.
            double ca=Math.atan2(dz,dx)+dir*Math.toRadians(35);
            goalX=p.x+Math.cos(ca)*radiusGoal; goalZ=p.z+Math.sin(ca)*radiusGoal;
            // Blocks per second to blocks per tick. NORMAL 8.0 / 20 gives 0.4.
            speedCap=speed(d)/20.0;
        }

        // Move at most the speed cap directly toward the goal, never past it.
        // Then hop on the spot.
        double gx=goalX-truePos.x,gz=goalZ-truePos.z;
        double gd=Math.sqrt(gx*gx+gz*gz);
        if(dashTicks>0&&gd<0.3) dashTicks=0; // reached the dash point
        // The step is capped at the remaining distance, so it never overshoots the goal.
        double step=Math.min(gd,speedCap);
        double nx=truePos.x,nz=truePos.z;
        if(gd>0.001) { nx+=gx/gd*step; nz+=gz/gd*step; }

        // t runs 0 to 11/12, and 4·t·(1−t) peaks at 1 when t = 0.5. The hop rises up to 1.25 above
        // y 65 and repeats every 12 ticks.
        hop=(hop+1)%HOP_TICKS; double t=hop/(double)HOP_TICKS;
        truePos=new Vec3(nx,Arena.FLOOR_Y+HOP_HEIGHT*4*t*(1-t),nz);
        if(!Arena.onFloor(nx,nz,0.4)) {
            // Keep it on the floor: a dash that would leave it ends, otherwise the
            // strafe reverses once on reaching the edge.
            if(dashTicks>0) dashTicks=0; else if(!atWall) dir=-dir;
            atWall=true;
            truePos=Arena.keepOnFloor(p,nx,truePos.y,nz);
        } else atWall=false;

        ghost.noPhysics=true;
        ghost.setNoGravity(true);
        ghost.setDeltaMovement(Vec3.ZERO);
        // Movement input is zeroed so the vanilla tick adds no motion of its own. Position comes
        // only from place().
        ghost.xxa=0F; ghost.zza=0F;
        ghost.setSprinting(true);
        // Face the player from the new position.
        float yaw=(float)Math.toDegrees(Math.atan2(p.z-truePos.z,p.x-truePos.x))-90f;
        ghost.setYRot(yaw);
        ghost.setYHeadRot(yaw);
        ghost.yBodyRot=yaw;
    }

    @Override
    public void place(ArenaGhost ghost) {
        // Before the first start() or move() there is no position yet, so the ghost is left where
        // it is.
        if(truePos!=null) ghost.setPos(truePos);
    }

    /* Hop arc. */
    static final int HOP_TICKS=12;
    static final double HOP_HEIGHT=1.25;

    /* Dash speed: blocks per tick. */
    static final double DASH_SPEED=0.80;
}
