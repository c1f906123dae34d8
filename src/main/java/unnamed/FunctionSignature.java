/*
 * Describes a function declaration: modifier flags such as external, tailrec, infix, inline,
 * operator and suspend, plus its source name, overridden functions and original. Changed variants
 * come from copy, from substitute with a RequestConfig, or from the nested builder that
 * newCopyBuilder returns.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface FunctionSignature extends Declaration {

    boolean isExternal();

    boolean isTailrec();

    boolean hasStableParameterNames();

    FunctionSignature copy();

    /**
     * Narrows the inherited getSource return type to ValueChain.
     */
    @Override
    ValueChain getSource();

    FunctionSignature substitute(RequestConfig requestConfig);

    @Override
    Collection getOverriddenFunctions();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();

    FunctionSignature getOriginal();

    FunctionSignatureBuilder newCopyBuilder();

    /**
     * Each setter and clear method returns the builder, so calls can be chained until build
     * creates the resulting FunctionSignature.
     */
    interface FunctionSignatureBuilder {

        FunctionSignatureBuilder clearTypeParameters();

        FunctionSignatureBuilder setValueParameters(List list);

        FunctionSignature build();

        FunctionSignatureBuilder setDispatchReceiver(ReceiverType receiverType);

        FunctionSignatureBuilder setAnnotations(Annotations annotations);

        FunctionSignatureBuilder setContextReceiver(ReceiverType receiverType);

        FunctionSignatureBuilder setVisibility(Visibility visibility);

        FunctionSignatureBuilder clearExtensionReceiver();

        FunctionSignatureBuilder setModality(Modality modality);

        FunctionSignatureBuilder setReturnType(Type2 type);

        FunctionSignatureBuilder clearContextReceivers();

        FunctionSignatureBuilder setName(ValueChain name);

        FunctionSignatureBuilder setCopyFrom(Declaration.DeclarationBuilder declarationBuilder);

        FunctionSignatureBuilder putUserData(CallableDeclaration.UserDataKey userDataKey, Object value);

        FunctionSignatureBuilder setOriginal(Declaration declaration);

        /**
         * markSuspend takes no flag, while setSuspend takes an explicit true or false.
         */
        FunctionSignatureBuilder markSuspend();

        FunctionSignatureBuilder setSuspend(boolean suspend);

        FunctionSignatureBuilder setTypeArguments(List list);

        FunctionSignatureBuilder setSignatureKind(SignatureKind signatureKind);

        FunctionSignatureBuilder setSourceElement(SourceElement2 sourceElement);

        /**
         * Paired with setOriginal, which takes any Declaration as the original.
         */
        FunctionSignatureBuilder clearOriginal();
    }
}
