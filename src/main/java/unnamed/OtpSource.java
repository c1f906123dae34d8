/*
 * Extends three interfaces and adds id and name accessors, a readiness flag and an id-matching
 * test.
 */
package unnamed;

public interface OtpSource extends SourceContract, SourceDetails, SourceCapability {

  String getId();

  String getName();

  boolean isReady();

  boolean matches(Object id);
}
