// Stand-in for GeckoLib's PlayState (not GeckoLib's code): what a controller's handler answers.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
