/*
 * Derives the props of React components, both as individual prop declarations and as record types,
 * so JSX tags can be checked and completed. Declaration lookup starts at
 * resolveNamespacePropTypes. It follows a propTypes definition to an object literal, and each
 * property or spread member becomes an element. Type lookup starts at getGenericPropType or the
 * getResultProps methods, which send an element or type to the class, function, call-signature or
 * construct-signature handlers. Those candidates are then narrowed by the tag's attributes or
 * merged into one union. processPropTypesExpression turns PropTypes validator code into a JSType,
 * and toPropType turns a JSType back into validator source text.
 */
package com.intellij.react;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSTypeCastImpl;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXComponentUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptCompilerObjectType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.XmlTagUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.frameworks.react.ReactUtil.REACT_COMPONENT_NAMES;
import static com.intellij.lang.javascript.frameworks.react.ReactUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES;
import static com.intellij.lang.javascript.psi.JSTypeUtils.getFunctionType;
import static com.intellij.lang.javascript.psi.JSTypeUtils.getSingleGenericArgTypeFromGenericType;
import static com.intellij.lang.javascript.psi.JSTypeUtils.getValuableType;
import static com.intellij.lang.javascript.psi.JSTypeUtils.isNullOrAny;
import static com.intellij.lang.javascript.psi.JSTypeUtils.unwrapType;
import static com.intellij.lang.javascript.psi.resolve.JSClassResolver.getInstance;
import static com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase.getSubstitutorForDefaultParameters;
import static com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator.getTypeFromConstant;
import static com.intellij.lang.javascript.psi.resolve.JSVariantRecordTypeConverter.getTypeAsRecord;
import static com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory.createContextualUnionType;
import static com.intellij.lang.javascript.psi.types.JSNamedType.isNamedTypeWithName;
import static com.intellij.lang.javascript.psi.types.JSNamedTypeFactory.createFunctionType;
import static com.intellij.lang.javascript.psi.types.JSNamedTypeFactory.createType;
import static com.intellij.lang.javascript.psi.types.JSTypeSourceFactory.createTypeSource;
import static com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.calculateMeaningfulElements;
import static com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.findReturnedExpressions;
import static com.intellij.openapi.util.Pair.create;
import static com.intellij.openapi.util.RecursionManager.doPreventingRecursion;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;

/**
 * Methods to process static propTypes object in class or object literal React classes.
 */
public final class ReactPropTypesUtil {

  /**
   * Trailing member that marks a validator as required; processPropTypesExpression strips it and
   * reports required as true.
   */
  public static final String PROPS_IS_REQUIRED_NAME = "isRequired";

  /**
   * Finds every element, including implicit ones and local members, whose qualified name is the
   * component's propTypes namespace, then expands each into its prop declarations; distinct drops
   * a declaration reached through several such elements.
   */
  @NotNull
  static Stream<JSPsiElementBase> resolveNamespacePropTypes(@NotNull ReactComponent reactComponent,
                                                            @NotNull GlobalSearchScope scope) {
    // Every occurrence is replaced, so "App.props" becomes "App.propTypes"; a namespace without
    // ".props" is searched unchanged.
    String namespace = reactComponent.getNamespace().replace(".props", ".propTypes");

    var processor = new CommonProcessors.CollectProcessor<JSPsiElementBase>();
    getInstance().processElementsByQNameIncludingImplicit(namespace, scope, JSClassResolver.IncludeLocalMembersOptions.ALL, processor);

    var elements = processor.getResults();
    if (elements.isEmpty()) return Stream.empty();
    return elements.stream()
      .flatMap(element -> getPropTypesForNamespaceElement(element))
      .distinct();
  }

  /**
   * Unwraps one element step by step until it is an object literal. A variable or field gives its
   * initializer, a definition gives its resolved reference or assigned value, and a getter gives
   * its returned expression. Only a final object literal contributes declarations; every other
   * shape yields an empty stream.
   */
  @NotNull
  private static Stream<JSPsiElementBase> getPropTypesForNamespaceElement(@NotNull JSPsiElementBase element) {
    Collection<PsiElement> meaningfulElements = calculateMeaningfulElements(element);
    return meaningfulElements.stream()
      .flatMap(meaningfulElement -> {
        // Falls back to the element itself when there is no initializer, so a declaration without
        // a value reaches the checks below unchanged.
        if (meaningfulElement instanceof JSInitializerOwner) {
          JSExpression expressionStub = ((JSInitializerOwner)meaningfulElement).getInitializerOrStub();
          meaningfulElement = expressionStub != null ? expressionStub : meaningfulElement;
        }
        // For a definition like `Foo.propTypes = Bar.propTypes`, the reference text is resolved as
        // an ES6 qualified name and only the first hit is followed. Other definitions use their
        // assigned expression.
        if (meaningfulElement instanceof JSDefinitionExpression) {
          String reference = JSPsiImplUtils.getInitializerReference(((JSDefinitionExpression)meaningfulElement));
          if (!StringUtil.isEmptyOrSpaces(reference)) {
            Collection<PsiElement> elements = new ES6QualifiedNameResolver(meaningfulElement, true).resolveQualifiedName(reference);
            // An empty resolution gives null here, which fails every later instanceof check and so
            // contributes nothing.
            meaningfulElement = getFirstItem(elements);
          }
          else {
            JSExpression expressionStub = ((JSDefinitionExpression)meaningfulElement).getInitializerOrStub();
            meaningfulElement = expressionStub != null ? expressionStub : meaningfulElement;
          }
        }
        // A getter such as `static get propTypes()` is followed only with exactly one return
        // expression; with zero or several returns it stays a function and yields nothing.
        if (meaningfulElement instanceof JSFunction && ((JSFunction)meaningfulElement).isGetProperty()) {
          List<JSExpression> expressions = findReturnedExpressions(((JSFunction)meaningfulElement));
          if (expressions.size() == 1) {
            meaningfulElement = getFirstItem(expressions);
          }
        }
        if (meaningfulElement instanceof JSObjectLiteralExpression) {
          return convertObjectLiteralToPropsType(((JSObjectLiteralExpression)meaningfulElement));
        }
        return Stream.empty();
      });
  }

  /**
   * Keeps source order. A plain property adds at most one declaration, and a spread adds the
   * members of its operand's type; other entries are ignored.
   */
  @NotNull
  private static Stream<JSPsiElementBase> convertObjectLiteralToPropsType(@NotNull JSObjectLiteralExpression expression) {
    JSElement[] properties = expression.getPropertiesIncludingSpreads();
    if (properties.length == 0) return Stream.empty();

    List<JSPsiElementBase> result = new SmartList<>();
    for (JSElement element : properties) {
      if (element instanceof JSProperty) {
        addSimpleProperty(result, ((JSProperty)element));
      }
      else if (element instanceof JSSpreadExpression) {
        addSpreadProperties(result, ((JSSpreadExpression)element));
      }
    }
    return result.stream();
  }

  /**
   * Reads the evaluated type of the spread operand. Members whose source is a JSProperty go
   * through addSimpleProperty, other JS elements are added as they are, and members with any other
   * source are skipped. When the record has no properties but the type carries declarations, those
   * declarations are expanded again through getPropTypesForNamespaceElement.
   */
  private static void addSpreadProperties(@NotNull List<JSPsiElementBase> result, @NotNull JSSpreadExpression element) {
    PsiFile file = element.getContainingFile();
    // A spread outside a file contributes nothing.
    if (file == null) return;
    JSType type = element.getInnerExpressionType();
    if (type == null) return;
    JSRecordType recordType = type.asRecordType();
    Collection<JSRecordType.PropertySignature> properties = recordType.getProperties();
    for (JSRecordType.PropertySignature member : properties) {
      PsiElement sourceElement = member.getMemberSource().getSingleElement();
      if (sourceElement instanceof JSProperty) {
        addSimpleProperty(result, (JSProperty)sourceElement);
      }
      else if (sourceElement instanceof JSPsiElementBase) {
        result.add(((JSPsiElementBase)sourceElement));
      }
    }
    // doPreventingRecursion returns null when this spread is already being expanded higher up the
    // stack, for example when two literals spread each other; in that case nothing is added.
    if (properties.isEmpty() && type instanceof JSTypeWithDeclarations) {
      List<JSPsiElementBase> resultsFromSpread = doPreventingRecursion(element, false,
                                                                       () -> StreamEx.of(((JSTypeWithDeclarations)type).getDeclarations())
                                                                         .select(JSPsiElementBase.class)
                                                                         .flatMap(ReactPropTypesUtil::getPropTypesForNamespaceElement)
                                                                         .toList());
      if (resultsFromSpread != null) {
        result.addAll(resultsFromSpread);
      }
    }
  }

  /**
   * Adds one declaration per named property. It prefers an implicit element indexed on the
   * property whose qualified name ends with "props.<its own name>", such as "Foo.props.title" for
   * "title", and stops at the first match. Otherwise it adds an untyped local implicit element. A
   * property whose name is null adds nothing.
   */
  private static void addSimpleProperty(@NotNull List<JSPsiElementBase> result, @NotNull JSProperty property) {
    String name = property.getName();
    if (name == null) return;
    JSElementIndexingData data = property.getIndexingData();
    if (data != null) {
      Collection<JSImplicitElement> elements = data.getImplicitElements();
      if (elements != null) {
        for (JSImplicitElement element : elements) {
          // "Foo.propTypes.title" does not end with "props.title" (it ends with
          // "propTypes.title"), so only elements in a props namespace match.
          if (element.getQualifiedName().endsWith("props." + element.getName())) {
            result.add(element);
            return;
          }
        }
      }
    }
    result.add(createSimpleImplicitElement(property, name));
  }

  /**
   * Builds an implicit property element named by `prop` and anchored at `property`. It is optional
   * and untyped unless the property has a value. A value's validator sets both the type and the
   * optionality, which is the inverse of isRequired: `title: PropTypes.string.isRequired` gives
   * type string and optional false.
   */
  @NotNull
  public static JSImplicitElementImpl createImplicitReactPropsElement(@NotNull JSProperty property, @NotNull JSQualifiedName prop) {
    JSImplicitElementImpl.Builder propBuilder = new JSImplicitElementImpl.Builder(prop, property)
      .setType(JSImplicitElement.Type.Property)
      .setOptional(true);

    JSExpression value = property.getValue();
    if (value != null) {
      Pair<JSType, Boolean> pair = processPropTypesExpression(value);
      propBuilder
        .setJSType(pair.first)
        .setOptional(!pair.second);
    }
    return propBuilder.toImplicitElement();
  }

  /**
   * Carries no type, so it only marks that a prop with this name exists.
   */
  private static JSImplicitElement createSimpleImplicitElement(@NotNull JSProperty property, @NotNull String name) {
    return new JSLocalImplicitElementImpl(name, null, property, JSImplicitElement.Type.Property);
  }

  /**
   * Null when the class has no matching React base or lacks the requested type argument.
   */
  @Nullable
  public static JSType getClassComponentGenericType(@NotNull JSClass contextClass, boolean isState) {
    JSTypeDeclaration typeDeclaration = getClassComponentGenericDeclaration(contextClass, isState);
    return typeDeclaration != null ? typeDeclaration.getJSType() : null;
  }

  /**
   * Scans the extends list in order. The first member that passes isPossibleReactClassName and has
   * enough type arguments wins; members that pass the name check but have too few arguments are
   * skipped, and the scan continues.
   */
  @Nullable
  public static JSTypeDeclaration getClassComponentGenericDeclaration(@NotNull JSClass contextClass, boolean isState) {
    JSReferenceList list = contextClass.getExtendsList();
    if (list == null) return null;

    for (JSReferenceListMember refMember : list.getMembers()) {
      String text = refMember.getReferenceText();
      if (text != null && isPossibleReactClassName(text)) {
        JSTypeDeclaration[] arguments = refMember.getTypeArguments();
        int argsLength = arguments.length;
        int startIndex = isState ? 1 : 0;
        if (argsLength > startIndex) {
          // Props is arguments[0] and state arguments[1]; a third (snapshot) argument is not
          // used. For example, isState with two arguments returns arguments[1], and with
          // one argument returns null.
          return arguments[startIndex];
        }
      }
    }
    return null;
  }

  /**
   * Compares only the text after the last dot: "React.PureComponent" is checked as "PureComponent"
   * and "Component" as is. Text ending in a dot, like "React.", is compared whole, because the
   * index then equals the length.
   */
  public static boolean isPossibleReactClassName(@NotNull String text) {
    int index = text.lastIndexOf('.') + 1;
    String className = text.contains(".") && index < text.length() ? text.substring(index) : text;
    return REACT_COMPONENT_NAMES.contains(className);
  }

  /**
   * Returns the type with a required flag, and strips a trailing isRequired first:
   * `PropTypes.string.isRequired` gives (string, true). Only the last reference name is inspected,
   * so any qualifier works, not just PropTypes. Unrecognised forms give any with the flag as
   * found.
   */
  @NotNull
  private static Pair<@NotNull JSType, Boolean> processPropTypesExpression(@NotNull JSExpression expression) {
    boolean isRequired = false;
    if (expression instanceof JSReferenceExpression && PROPS_IS_REQUIRED_NAME.equals(((JSReferenceExpression)expression).getReferenceName())) {
      isRequired = true;
      // A null qualifier fails every later check and ends as any.
      expression = ((JSReferenceExpression)expression).getQualifier();
    }

    JSTypeSource emptySource = JSTypeSource.EMPTY;

    if (expression instanceof JSReferenceExpression) {
      String name = ((JSReferenceExpression)expression).getReferenceName();
      // object, array and symbol become the named types Object, Array and Symbol. string and
      // number keep their lowercase names, bool becomes boolean and func a generic function type.
      if ("object".equals(name) || "array".equals(name) || "symbol".equals(name)) {
        return create(createType(StringUtil.capitalize(name), emptySource, JSContext.INSTANCE), isRequired);
      }
      else if ("string".equals(name) || "number".equals(name)) {
        return create(createType(name, emptySource, JSContext.INSTANCE), isRequired);
      }
      else if ("bool".equals(name)) {
        return create(createType("boolean", emptySource, JSContext.INSTANCE), isRequired);
      }
      else if ("func".equals(name)) {
        return create(createFunctionType(emptySource), isRequired);
      }
    }

    if (expression instanceof JSCallExpression) {
      JSExpression methodExpression = ((JSCallExpression)expression).getMethodExpression();
      // A callee that is not a reference, such as a call on another call's result, is typed as
      // any.
      if (!(methodExpression instanceof JSReferenceExpression)) return create(JSAnyType.get(emptySource), isRequired);

      String name = ((JSReferenceExpression)methodExpression).getReferenceName();
      JSExpression firstArgument = ArrayUtil.getFirstElement(((JSCallExpression)expression).getArguments());
      // Uses the argument's source text as the type name: `instanceOf(Date)` gives "Date", and
      // `instanceOf(a.B)` gives "a.B".
      if (StringUtil.equals(name, "instanceOf") && firstArgument instanceof JSReferenceExpression) {
        String text = firstArgument.getText();
        return create(createType(text, emptySource, JSContext.INSTANCE), isRequired);
      }
      else if (StringUtil.equals(name, "shape") && firstArgument instanceof JSObjectLiteralExpression shapeLiteral) {
        ArrayList<JSRecordType.TypeMember> properties = new ArrayList<>();
        for (JSProperty property : shapeLiteral.getProperties()) {
          String propertyName = property.getName();
          JSExpression value = property.getValue();
          if (propertyName != null && value != null) {
            Pair<JSType, Boolean> pair = processPropTypesExpression(value);
            properties.add(new PropertySignatureImpl(propertyName, pair.first, !pair.second, false));
          }
        }
        return create(new JSRecordTypeImpl(emptySource, properties), isRequired);
      }
      else if (StringUtil.equals(name, "oneOf") && firstArgument instanceof JSArrayLiteralExpression) {
        JSExpression[] expressions = ((JSArrayLiteralExpression)firstArgument).getExpressions();
        List<JSType> types = ContainerUtil.mapNotNull(expressions,
                                                      item -> item instanceof JSLiteralExpression ? getTypeFromConstant(item) : null);
        return create(JSCompositeTypeFactory.createUnionType(emptySource, types), isRequired);
      }
      else if (StringUtil.equals(name, "arrayOf") && firstArgument != null) {
        Pair<JSType, Boolean> pair = processPropTypesExpression(firstArgument);
        return create(new JSArrayTypeImpl(pair.first, emptySource), isRequired);
      }
    }

    return create(JSAnyType.get(emptySource), isRequired);
  }

  /**
   * Renders a type as validator source text under the given qualifier. The order matters:
   * JSX.Element and ReactNode come first, then anything with a non-any function type, and only
   * after unwrapping records, boolean, string, number and arrays, with any as the default. A
   * record that is also callable therefore renders as func. For example, {a: string; b: number[]}
   * with "PropTypes" gives
   * "PropTypes.shape({a:PropTypes.string,b:PropTypes.arrayOf(PropTypes.number)})".
   */
  @NotNull
  public static String toPropType(String qualifier, @Nullable JSType type, @NotNull PsiElement context) {
    if (isNamedTypeWithName(type, "JSX.Element")) {
      return (qualifier + ".element");
    }
    if (isNamedTypeWithName(type, "ReactNode")) {
      return (qualifier + ".node");
    }
    if (getFunctionType(type, false, context).anyMatch(t -> !isNullOrAny(t))) {
      return qualifier + ".func";
    }
    type = unwrapType(type);
    if (type instanceof JSRecordType) {
      // Members that are not property signatures render as empty text but are still joined with
      // commas.
      return qualifier + String.format(".shape({%s})", StringUtil.join(((JSRecordType)type).getTypeMembers(), ((member) -> {
        if (member instanceof JSRecordType.PropertySignature) {
          return ((JSRecordType.PropertySignature)member).getMemberName() + ":" + toPropType(qualifier, ((JSRecordType.PropertySignature)member).getJSType(), context);
        }
        return "";
      }), ","));
    }
    if (type instanceof JSBooleanType) {
      return (qualifier + ".bool");
    }
    if (type instanceof JSStringType) {
      return (qualifier + ".string");
    }
    if (type instanceof JSNumberType) {
      return (qualifier + ".number");
    }
    if (type instanceof JSArrayType) {
      return (qualifier + String.format(".arrayOf(%s)", toPropType(qualifier, ((JSArrayType)type).getType(), context)));
    }
    return qualifier + ".any";
  }

  /**
   * Returns null outside JSX or when the component resolves to no elements. Each element's
   * candidates get the tag's generic substitution, and all of them go to chooseOverload.
   */
  @Nullable
  static JSType getGenericPropType(@NotNull XmlTag tag, @NotNull ReactComponent reactComponent) {
    if (!DialectDetector.isJSX(tag)) return null;

    Collection<? extends PsiElement> elements = reactComponent.getElements();
    if (elements.isEmpty()) return null;

    List<JSType> results = new SmartList<>();
    for (PsiElement component : elements) {
      results.addAll(getPropsTypeFromPsiElement(component, tag));
    }

    return chooseOverload(tag, results);
  }

  /**
   * Returns a lone candidate directly. Otherwise it keeps the candidates whose record has every
   * attribute written on the tag, and the map keys serve as the set of attribute names. With
   * overloads {a} and {b} and a tag with `a="1"`, only {a} survives and is returned. If none
   * survive, all overloads are kept; several survivors are merged into a contextual union.
   */
  @Nullable
  private static JSType chooseOverload(@NotNull XmlTag tag, @NotNull List<JSType> overloads) {
    if (overloads.size() == 1) return overloads.get(0);
    XmlAttribute[] attributes = tag.getAttributes();
    HashMap<String, JSType> specified = new HashMap<>();
    for (XmlAttribute attribute : attributes) {
      String name = attribute.getName();
      // The attribute being completed contains the dummy identifier and is ignored, so a
      // half-typed name cannot eliminate every overload.
      if (!name.contains(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED)) {
        specified.put(name, null);
      }
    }
    List<JSType> result = new ArrayList<>();
    for (JSType overload : overloads) {
      JSRecordType type = overload.asRecordType();
      boolean allMatched = true;
      for (Map.Entry<String, JSType> entry : specified.entrySet()) {
        String name = entry.getKey();
        if (!type.hasProperty(name)) {
          allMatched = false;
        }
      }
      if (allMatched) {
        result.add(overload);
      }
    }
    if (result.size() == 1) return result.get(0);
    if (result.isEmpty()) {
      result = overloads;
    }
    return createContextualUnionType(result, createTypeSource(tag, false));
  }

  @Nullable
  private static JSType getTypeFromFunctionParameter(@NotNull JSFunction resolve) {
    JSParameterListElement[] parameters = resolve.getParameters();
    JSType typeFromParam = getPropsTypeFromParameters(parameters);
    if (typeFromParam != null) return typeFromParam;
    return null;
  }

  @Nullable
  private static JSType getPropsTypeFromParameters(JSParameterListElement @NotNull [] parameters) {
    // Only one or two parameters qualify, and the first is always taken as props. A function with
    // three parameters, or none, yields null.
    if (parameters.length == 0 || parameters.length > 2) return null;
    JSParameterListElement propParameter = parameters[0];
    boolean hasTypeElement = propParameter.getTypeElement() != null;
    JSType type = propParameter.getJSType();
    if (type != null) {
      // A type without its own type element in the source is copied as non-strict; an explicitly
      // declared type is returned unchanged.
      return hasTypeElement ? type : type.copyWithStrict(false);
    }
    return getJSTypeStubSafelyInJS(propParameter);
  }

  /**
   * TypeScript elements use the resolver's element type. Otherwise a typeof-element type is
   * evaluated with AST access forbidden, so the answer comes from stubs, and substituteOrNull may
   * give null.
   */
  @Nullable
  private static JSType getJSTypeStubSafelyInJS(PsiElement propParameter) {
    return DialectDetector.isTypeScript(propParameter) ?
           JSResolveUtil.getElementJSType(propParameter) :
           new JSPsiBasedTypeOfType(propParameter, new JSEvaluateContext(propParameter.getContainingFile()).withAstAccessForbidden()).substituteOrNull();
  }

  /**
   * Normalises a props type into one record. Intersections go straight to asRecordType. For
   * unions, each member becomes a record, the records are rebuilt as a contextual union, and
   * getValuableType expands that union before it is flattened. Generic types are expanded through
   * getTypeAsRecord with their arguments; anything else uses asRecordType.
   */
  @Nullable
  public static JSRecordType asPropsResult(@Nullable JSType type, @Nullable PsiElement context) {
    if (type == null) return null;
    if (type instanceof JSIntersectionType) {
      return type.asRecordType();
    }
    if (type instanceof JSUnionType) {
      List<JSRecordType> types = ContainerUtil.map(((JSUnionType)type).getTypes(), unionMember -> unionMember.asRecordType());
      type = createContextualUnionType(types, type.getSource());
      JSType expanded = getValuableType(type, context);
      return expanded.asRecordType();
    }
    if (type instanceof JSGenericTypeImpl) {
      return getTypeAsRecord(type, context);
    }
    return type.asRecordType();
  }

  /**
   * Merges every candidate for the element into one contextual union sourced at that element, then
   * normalises it.
   */
  @Nullable
  public static JSRecordType getResultPropsFromPsiElement(@Nullable PsiElement elementOrExpression) {
    List<JSType> propsTypes = getPropsTypeFromPsiElementImpl(elementOrExpression);
    JSType propsType = createContextualUnionType(propsTypes, createTypeSource(elementOrExpression, false));
    return asPropsResult(propsType, elementOrExpression);
  }

  /**
   * Asks the TypeScript compiler service for the type of the tag's name token. It returns null
   * when no service evaluation is enabled, the tag has no start name, or the service gives no
   * type. Generics are not applied here, unlike the element-based path.
   */
  @Nullable
  public static JSRecordType getResultPropsFromServer(@NotNull XmlTag tag) {
    // During completion the tag may be a copy, and this maps it back to the original tag before
    // the service is queried.
    tag = (XmlTag)CompletionUtil.getOriginalOrSelf(tag);
    TypeScriptCompilerEvaluationFacade instance =
      tag.getProject().getService(TypeScriptCompilerEvaluationFacade.class);
    if (!instance.isAnyEnabled()) return null;
    XmlToken nameElement = XmlTagUtil.getStartTagNameElement(tag);
    if (nameElement == null) return null;
    JSType typeFromService = instance.getTypeFromService(nameElement);
    if (typeFromService == null) return null;
    List<JSType> propsTypes = getPropsTypeFromJsType(typeFromService, false);
    JSType propsType = createContextualUnionType(propsTypes, createTypeSource(tag, false));
    return asPropsResult(propsType, tag);
  }

  /**
   * Dispatches on the element kind. Definitions are replaced by their initializers, Flow casts use
   * their declared result type, and classes and functions have dedicated handlers. Anything else
   * has its type evaluated. Null, or an element with no evaluable type, gives an empty list.
   */
  @NotNull
  public static List<JSType> getPropsTypeFromPsiElementImpl(@Nullable PsiElement elementOrExpression) {
    if (elementOrExpression == null) {
      return emptyList();
    }
    if (elementOrExpression instanceof JSDefinitionExpression) {
      JSExpression initializerOrStub = ((JSDefinitionExpression)elementOrExpression).getInitializerOrStub();
      if (initializerOrStub != null) {
        elementOrExpression = initializerOrStub;
      }
    }

    // For `(x: SomeType)` the cast's declared type is used. A cast without a result type falls
    // through to the general type evaluation below.
    if (elementOrExpression instanceof FlowJSTypeCastImpl) {
      JSTypeDeclaration type = ((FlowJSTypeCastImpl)elementOrExpression).getResultType();
      if (type != null) {
        JSType jsType = type.getJSType();
        return getPropsTypeFromJsType(jsType, true);
      }
    }

    if (elementOrExpression instanceof JSClass) {
      return getPropsTypeFromClass(((JSClass)elementOrExpression));
    }
    if (elementOrExpression instanceof JSFunction) {
      return getPropsTypeFromFunction(((JSFunction)elementOrExpression));
    }

    JSType varType = getJSTypeStubSafelyInJS(elementOrExpression);
    if (varType != null) {
      if (varType instanceof JSGenericTypeImpl) { // generic single-variant component type
        // When the generic's base passes isReactSingleVariantComponent, the argument found here is
        // returned directly as the props type. Otherwise the call and construct signatures of the
        // whole type are examined.
        JSType genericStatelessArg = getSingleGenericArgTypeFromGenericType(((JSGenericTypeImpl)varType),
                                                                ReactPropTypesUtil::isReactSingleVariantComponent, true);
        if (genericStatelessArg != null) {
          return singletonList(genericStatelessArg);
        }
      }
      return getPropsTypeFromJsType(varType, true);
    }
    return emptyList();
  }

  /**
   * Yields up to two candidates, the props member or generic argument first and then the typed
   * static propTypes; null values are dropped.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromClass(@NotNull JSClass componentClass) {
    JSType props = getPropsFieldType(componentClass);
    JSType propTypes = getPropTypesStaticFieldType(componentClass);
    return StreamEx.of(props, propTypes).nonNull().toList();
  }

  /**
   * Counts only a propTypes field with an explicit type annotation, evaluated to its valuable type
   * in the class's context.
   */
  @Nullable
  private static JSType getPropTypesStaticFieldType(@NotNull JSClass componentClass) {
    JSField propTypes = componentClass.findFieldByName("propTypes");
    if (propTypes != null && propTypes.getTypeElement() != null) {
      JSType type = JSTypeUtils.getValuableType(propTypes.getJSType(), componentClass);
      return type == null ? null : type;
    }
    return null;
  }

  /**
   * A class whose record type has no members gives null at once. Otherwise a `props` member typed
   * other than any wins, then the first type argument of a React base class, as long as that is
   * not any either.
   */
  @Nullable
  private static JSType getPropsFieldType(@NotNull JSClass componentClass) {
    JSRecordType type = componentClass.getJSType().asRecordType();
    if (!type.hasMembers()) {
      return null;
    }
    JSRecordType.PropertySignature signature = type.findPropertySignature("props");
    if (signature != null) {
      JSType result = signature.getJSType();
      if (result != null && !(result instanceof JSAnyType)) {
        return result;
      }
    }
    JSType genericsType = getClassComponentGenericType(componentClass, false);
    if (genericsType != null && !(genericsType instanceof JSAnyType)) {
      return genericsType;
    }
    return null;
  }

  /**
   * Props come from the type's call signatures. Construct signatures are class components, so
   * props are read from the instance type; plain call signatures are function components, so props
   * are their first parameter. applyGenerics decides whether a generic function's type parameters
   * are substituted.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromJsType(@Nullable JSType type, boolean applyGenerics) {
    if (type == null) return emptyList();
    JSRecordType recordType = type.asRecordType();
    List<JSRecordType.CallSignature> signatures = recordType.getCallSignatures();
    ArrayList<JSType> calls = new ArrayList<>();
    for (JSRecordType.CallSignature signature : signatures) {
      if (signature.hasNew()) {
        calls.addAll(getPropsTypeFromNewSignatureType(signature.getReturnType()));
      }
      else {
        JSFunctionType functionType = signature.getFunctionType();
        @Nullable JSType result = getPropsTypeFromCallSignatureType(functionType, applyGenerics);
        if (result != null) {
          calls.add(result);
        }
      }
    }
    if (calls.isEmpty()) {
      // no props from call signatures: fall back to a static propTypes property
      JSRecordType.PropertySignature types = recordType.findPropertySignature("propTypes");
      if (types != null) {
        // A propTypes property whose type is null gives an empty list.
        return ContainerUtil.createMaybeSingletonList(types.getJSType());
      }
    }
    return calls;
  }

  /**
   * Returns the first parameter's simple type, or null without parameters. With applyGenerics, a
   * TypeScript function type that declares type parameters has them replaced by the substitutor
   * from getSubstitutorForDefaultParameters.
   */
  @Nullable
  private static JSType getPropsTypeFromCallSignatureType(@NotNull JSFunctionType functionType, boolean applyGenerics) {
    List<JSParameterTypeDecorator> parameters = functionType.getParameters();
    if (parameters.isEmpty()) return null;

    JSParameterTypeDecorator props = parameters.get(0);
    JSType type = props.getSimpleType();
    if (applyGenerics && functionType instanceof TypeScriptJSFunctionTypeImpl) {
      TypeScriptJSFunctionTypeImpl tsFunctionType = (TypeScriptJSFunctionTypeImpl)functionType;
      List<TypeScriptGenericDeclarationTypeImpl> declarations = tsFunctionType.getGenericDeclarations();
      if (!declarations.isEmpty()) {
        JSTypeSubstitutor defaultParameters = getSubstitutorForDefaultParameters(functionType);
        return JSTypeUtils.applyGenericArguments(type, defaultParameters);
      }
    }
    return type;
  }

  /**
   * When the instance type's base resolves to a React component class name, the instance's `props`
   * member is used, else its first type argument, so Component<P, S> gives P. Any other instance
   * type is resolved to its class and handled like a class declaration.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromNewSignatureType(@Nullable JSType returnType) {
    if (returnType == null) return emptyList();
    JSType baseType = getBaseType(returnType);
    String typeName = getTypeName(baseType);
    if (typeName != null && REACT_COMPONENT_NAMES.contains(typeName)) {
      JSRecordType.PropertySignature signature = returnType.asRecordType().findPropertySignature("props");
      if (signature != null) {
        return ContainerUtil.createMaybeSingletonList(signature.getJSType());
      }
      return getPropsFromTypeArguments(returnType);
    }
    else {
      return getPropsFromResolvableType(returnType);
    }
  }

  /**
   * Only resolvable types that resolve to a class declaration contribute, and an empty candidate
   * list from that class also gives an empty list.
   */
  @NotNull
  private static List<JSType> getPropsFromResolvableType(@Nullable JSType type) {
    if (type instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
      JSClass resolved = (JSClass)info.getDeclarationOfType(JSClass.class);
      if (resolved != null) {
        List<JSType> candidates = getPropsTypeFromClass(resolved);
        if (!candidates.isEmpty()) {
          return candidates;
        }
      }
    }
    return emptyList();
  }

  /**
   * Only compiler object types and generic types have a base; for anything else getTypeName
   * receives null and the React-name branch is skipped.
   */
  @Nullable
  private static JSType getBaseType(@Nullable JSType type) {
    if (type instanceof TypeScriptCompilerObjectType) {
      return ((TypeScriptCompilerObjectType)type).getBaseType();
    }
    if (type instanceof JSGenericTypeImpl) {
      return ((JSGenericTypeImpl)type).getType();
    }
    return null;
  }

  /**
   * Takes only the first type argument; an empty argument list gives an empty result.
   */
  @NotNull
  private static List<JSType> getPropsFromTypeArguments(@Nullable JSType type) {
    List<JSType> typeArguments;
    if (type instanceof TypeScriptCompilerObjectType) {
      typeArguments = ((TypeScriptCompilerObjectType)type).getTypeArguments();
    }
    else if (type instanceof JSGenericTypeImpl) {
      typeArguments = ((JSGenericTypeImpl)type).getArguments();
    }
    else {
      return emptyList();
    }
    JSType propsType = getFirstItem(typeArguments);
    return ContainerUtil.createMaybeSingletonList(propsType);
  }

  /**
   * Uses the resolved class's name, or the type text of a named type when no class name is found;
   * non-resolvable types give null.
   */
  @Nullable
  private static String getTypeName(@Nullable JSType baseType) {
    if (baseType instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)baseType).resolveType();
      JSClass aClass = (JSClass)info.getDeclarationOfType(JSClass.class);
      String className = aClass == null ? null : aClass.getName();
      if (className == null && baseType instanceof JSNamedType) {
        className = baseType.getTypeText();
      }
      return className;
    }
    return null;
  }

  /**
   * A TypeScript overload implementation yields one candidate per overload declaration that has a
   * props type, and the implementation itself is skipped; chooseOverload later picks among these.
   * If no overload qualifies, or the function is not an implementation, the function's own
   * parameter is used, giving one or zero candidates.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromFunction(@NotNull JSFunction resolvedElementOrExpression) {
    if (resolvedElementOrExpression instanceof TypeScriptFunction && ((TypeScriptFunction)resolvedElementOrExpression).isOverloadImplementation()) {
      List<JSType> allTypes = new ArrayList<>();
      for (TypeScriptFunction overload : ((TypeScriptFunction)resolvedElementOrExpression).getOverloadDeclarations()) {
        if (overload.isOverloadImplementation()) continue;
        JSType typeFromParam = getTypeFromFunctionParameter(overload);
        if (typeFromParam == null) continue;
        allTypes.add(typeFromParam);
      }
      if (!allTypes.isEmpty()) return allTypes;
    }

    return ContainerUtil.createMaybeSingletonList(getTypeFromFunctionParameter(resolvedElementOrExpression));
  }

  /**
   * True only for a resolvable type whose declaration is an interface, checked first, or a type
   * alias, and whose name is in REACT_SINGLE_VARIANT_COMPONENT_NAMES.
   */
  @Contract("null -> false")
  private static boolean isReactSingleVariantComponent(@Nullable JSType t) {
    if (!(t instanceof JSResolvableType)) {
      return false;
    }
    JSResolvedTypeInfo info = ((JSResolvableType)t).resolveType();
    JSClass declaration = (JSClass)info.getDeclarationOfType(TypeScriptInterface.class);
    if (declaration == null) {
      declaration = (JSClass)info.getDeclarationOfType(TypeScriptTypeAlias.class);
    }
    String name;
    return declaration != null && (name = declaration.getName()) != null && REACT_SINGLE_VARIANT_COMPONENT_NAMES.contains(name);
  }

  /**
   * Each candidate gets the generic substitutor TypeScriptJSXComponentUtil derives from the
   * resolved component and this tag.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromPsiElement(@Nullable PsiElement resolve, @NotNull XmlTag tag) {
    List<JSType> result = getPropsTypeFromPsiElementImpl(resolve);
    return ContainerUtil.map(result, el -> JSTypeUtils.applyGenericArguments(el, TypeScriptJSXComponentUtil.getGenericSubstitutorForTag(resolve, tag)));
  }

  /**
   * Maps a prop declaration to the implicit props element it describes. Within a propTypes
   * namespace, this is the property's own indexed implicit element in a props namespace. Within
   * defaultProps or getDefaultProps, it is the first implicit element found under
   * "<parent>.props.<name>", so `title` in Foo.defaultProps leads to "Foo.props.title". Any other
   * property gives null.
   */
  @Nullable
  public static JSImplicitElement substitutePropTypesPropDeclaration(@NotNull JSProperty property) {
    if (isNamespaceMember(property, "propTypes")) {
      JSElementIndexingData indexingData = property.getIndexingData();
      Collection<JSImplicitElement> implicitElements = indexingData != null ? indexingData.getImplicitElements() : null;
      if (implicitElements == null) return null;
      for (JSImplicitElement element : implicitElements) {
        if (isNamespaceMember(element, "props")) {
          return element;
        }
      }
      return null;
    }

    if (isNamespaceMember(property, "defaultProps", "getDefaultProps")) {
      JSQualifiedName namespace = property.getNamespace();
      // isNamespaceMember has already required a non-null namespace with a parent, which these
      // assertions rely on.
      assert namespace != null;
      JSQualifiedName parent = namespace.getParent();
      assert parent != null;
      Collection<JSPsiElementBase> elements = getInstance().findElementsByQNameIncludingImplicit(parent.getQualifiedName() + ".props." +
                                                                                                 property.getName(),
                                                                                                 property.getResolveScope());
      for (JSPsiElementBase element : elements) {
        if (element instanceof JSImplicitElement) {
          return ((JSImplicitElement)element);
        }
      }
    }

    return null;
  }

  /**
   * Requires the namespace's last name to be one of the given names and the namespace to have a
   * parent: "Foo.propTypes" matches "propTypes", but a bare "propTypes" namespace does not.
   */
  public static boolean isNamespaceMember(@NotNull JSPsiElementBase element, String @NotNull ... namespaceNames) {
    JSQualifiedName namespace = element.getNamespace();
    return namespace != null && ArrayUtil.contains(namespace.getName(), namespaceNames) && namespace.getParent() != null;
  }
}
