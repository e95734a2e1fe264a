package app.engine;

/**
 * Both callbacks do nothing, so attaching or detaching holds and releases no state.
 */
public class EmptyEnginePlugin implements z6.a_2 {
    @Override
    public void onAttachedToEngine(z6.a_2.b_2 binding) {

    }

    @Override
    public void onDetachedFromEngine(z6.a_2.b_2 binding) {

    }
}
