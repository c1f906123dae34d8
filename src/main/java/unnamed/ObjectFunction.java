/*
 * Callback2 that casts its input to ObjectNode and hands it, with the stored ActionHandler, to
 * ActionHandler.handle; other input types throw ClassCastException.
 */
package unnamed;

class ObjectFunction implements Callback2 {
    private final ActionHandler adapter;

    public ObjectFunction(ActionHandler actionHandler) {
        this.adapter = actionHandler;
    }

    @Override
    public Object invoke(Object input) {
        return ActionHandler.handle(this.adapter, (ObjectNode) input);
    }
}
