/*
 * Declares the callbacks a translator reports as it works: header, text, binary and typed tag
 * values, properties, tuple text, group starts and group values, schema data and schema path, and
 * warnings, errors and validation errors. Every method returns void, so an implementation gets its
 * data only from the arguments.
 */
package BeldeRen;

/** The events of the translator, received by DelegatingHandler. */
public interface TranslatorEvents {
   void onHeader(String tagContent, String tagGroup, String tagName, int length, String data);
   void onText(int tagId, String data);
   /**
    * Binary content arrives as hexadecimal text, together with its length.
    */
   void onBinary(String tagId, int length, String hexData);
   void onTagValue(int tagId, String tagValue);
   void onTagValueEnd(int tagId, String tagValue);
   void onTypedValue(int tagId, String unitOfMeasure, int precision, String tagName, String tagValue, byte[] valueBytes);
   void onProperty(String tagName, String tagValue, String tagGroup);
   void onTupleText(int tagId, String tagName, String tagValue);
   void onGroupStart(int tagId, String tagName, int numberOfReps, String groupContentName);
   void onGroupValue(int tagId, String tagName, int invalidTag, String tagValue);
   void onGroupData(int tagId, String tagName, int invalidTag, String tagValue, boolean[] userRepeatValues);
   /**
    * Warnings and errors have the same shape: a numeric type and a text value.
    */
   void onWarning(int type, String value);
   void onError(int type, String value);
   void onSchemaData(byte[] xmlSchemaData, String dateStr, String prefixStr, String rootStr, boolean[] arrays);
   void onSchemaPath(String xsdPath);
   void onValidationError(String summary, String causedby, String level, String block, String errorType);
}
