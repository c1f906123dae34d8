/*
 * Builds Configuration objects from five injected providers: two for Clock and one each for
 * StyleSettings, TextureOptions and BackgroundSyncScheduler. Each get() call pulls a value from
 * every provider and hands them to the static create. create can also be called directly when the
 * values are already at hand.
 */
package unnamed;

public final class ConfigFactory implements Factory<Configuration> {
    /**
     * Supplies the first Clock argument. Both Clock providers share a type, so their order in the
     * constructor decides which clock lands in which Configuration slot.
     */
    private final Provider<Clock> firstProvider;
    private final Provider<Clock> secondProvider;
    private final Provider<StyleSettings> thirdProvider;
    private final Provider<TextureOptions> fourthProvider;
    private final Provider<BackgroundSyncScheduler> fifthProvider;

    public ConfigFactory(Provider<Clock> firstProvider, Provider<Clock> secondProvider, Provider<StyleSettings> thirdProvider, Provider<TextureOptions> fourthProvider, Provider<BackgroundSyncScheduler> fifthProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
    }

    public static ConfigFactory of(Provider<Clock> firstProvider, Provider<Clock> secondProvider, Provider<StyleSettings> thirdProvider, Provider<TextureOptions> fourthProvider, Provider<BackgroundSyncScheduler> fifthProvider) {
        return new ConfigFactory(firstProvider, secondProvider, thirdProvider, fourthProvider, fifthProvider);
    }

    public static Configuration create(Clock clock, Clock clock2, StyleSettings styleSettings, TextureOptions textureOptions, BackgroundSyncScheduler backgroundSyncScheduler) {
        return new Configuration(clock, clock2, styleSettings, textureOptions, backgroundSyncScheduler);
    }

    @Override // unnamed.Factory
    public Configuration get() {
        return create(this.firstProvider.get(), this.secondProvider.get(), this.thirdProvider.get(), this.fourthProvider.get(), this.fifthProvider.get());
    }
}
