/*
 * Six ASN.1 object identifiers that share one prefix arc, kept as interface constants. Each field
 * name mirrors the last arcs of its identifier.
 */
package unnamed;

public interface ObjectIdentifiers {

    Asn1ObjectId arc1_1_2 = new Asn1ObjectId("1.2.392.200011.61.1.1.1.2");

    Asn1ObjectId arc1_1_3 = new Asn1ObjectId("1.2.392.200011.61.1.1.1.3");

    Asn1ObjectId arc1_1_4 = new Asn1ObjectId("1.2.392.200011.61.1.1.1.4");

    Asn1ObjectId arc1_3_2 = new Asn1ObjectId("1.2.392.200011.61.1.1.3.2");

    Asn1ObjectId arc1_3_3 = new Asn1ObjectId("1.2.392.200011.61.1.1.3.3");

    Asn1ObjectId arc1_3_4 = new Asn1ObjectId("1.2.392.200011.61.1.1.3.4");
}
