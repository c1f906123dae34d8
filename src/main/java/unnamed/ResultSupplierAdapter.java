/*
 * Adapts a ConsentRepository to Provider: each invoke returns ConsentRepository.resolve applied to
 * the repository given at construction.
 */
package unnamed;

class ResultSupplierAdapter implements Provider {
    private final ConsentRepository consentRepository;

    public ResultSupplierAdapter(ConsentRepository consentRepository) {
        this.consentRepository = consentRepository;
    }

    @Override
    public Object invoke() {
        return ConsentRepository.resolve(consentRepository);
    }
}
