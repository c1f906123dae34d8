/*
 * A CodedType whose code is always "SCN".
 */
package unnamed;

public class ScnType extends CodedType {

    @Override
    public String getCode() {
        return "SCN";
    }
}
