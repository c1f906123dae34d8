/*
 * Adapts Callback2 by casting the argument to Expression and passing it, with the held
 * ProcessorHolder, to ProcessorUtil.process; a non-Expression argument throws ClassCastException.
 */
package unnamed;

class ProcessorCallback implements Callback2 {
    private final ProcessorHolder processor;
    public ProcessorCallback(ProcessorHolder processor) {
        this.processor = processor;
    }

    @Override // unnamed.Callback2
    public Object invoke(Object expression) {
        return ProcessorUtil.process(this.processor, (Expression) expression);
    }
}
