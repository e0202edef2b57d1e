package config;

final class ParseState
{
  // Line of the last radix element, or -1 once its value was accepted
  int errorLine = -1;
  // Set when a signed type was switched to its unsigned form because of a non-decimal radix
  boolean unsigned = false;

  ParseState(ConfigXmlHandler parser)
  {
  }
}
