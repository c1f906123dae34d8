/*
 * Pairs a parameter-set name, looked up from an object identifier in a static table, with
 * caller-supplied bytes; the name is stored in encoded form via StringCodec.
 */
package unnamed;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

public class ParamSpec
        implements AlgorithmParameterSpec {
    private static Map names = new HashMap();
    private byte[] iv = null;
    private byte[] encoded = null;

    /**
     * Any identifier not registered in the static block raises IllegalArgumentException.
     */
    private static String nameFor(ObjectId paramSet) {
        String name = (String) names.get(paramSet);

        if (name == null) {
            throw new IllegalArgumentException("unknown OID: " + paramSet);
        }

        return name;
    }

    static {
        names.put(Oids.PARAM_SET_A, "E-A");
        names.put(Oids.PARAM_SET_B, "E-B");
        names.put(Oids.PARAM_SET_C, "E-C");
        names.put(Oids.PARAM_SET_D, "E-D");
        names.put(SpecialOids.PARAM_SET_Z, "Param-Z");
    }

    public ParamSpec(
            ObjectId publicKeyParamSet,
            byte[] encoded) {
        this(nameFor(publicKeyParamSet));
        // The byte argument goes into iv through cloneArray, while encoded holds the encoded name
        // from the other constructor.
        this.iv = ByteArrayUtils.cloneArray(encoded);
    }

    public ParamSpec(String paramSetName) {
        this.encoded = StringCodec.encode(paramSetName);
    }
}
