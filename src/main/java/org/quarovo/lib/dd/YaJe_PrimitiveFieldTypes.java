/*
 * Names the primitive field type strings and gives one regex alternation of all nine of them.
 * YaJe_Field implements this interface, so isPrimitiveType can anchor the pattern and test a type
 * against it.
 */
package org.quarovo.lib.dd;

public interface YaJe_PrimitiveFieldTypes {

      public final String  YAJE_STRING_TYPE         =  "string";
      public final String  YAJE_INT_TYPE             =  "int";
      public final String  YAJE_INTEGER_TYPE             =  "integer";
      public final String  YAJE_LONG_TYPE        =  "long";
      public final String  YAJE_FLOAT_TYPE          =  "float";
      public final String  YAJE_DOUBLE_TYPE           =  "double";
      public final String  YAJE_BOOLEAN_TYPE     =  "boolean";
      public final String  YAJE_BINARYDATA_TYPE      =  "binarydata";
      public final String  YAJE_NIL_TYPE  = "nil";
      /**
       * A new primitive name must be added both as a constant above and to this alternation.
       */
      public final String  YAJE_PRIMITIVE_TYPES_MATCH = "(string|int|integer|long|float|double|boolean|binarydata|nil)";

      
}
