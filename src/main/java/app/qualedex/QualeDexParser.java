/*
 * Splits task text into spans: whitespace, '//' comments, URLs and marker-prefixed tokens. Each
 * span is a TokenSpec whose start counts the characters consumed and whose end is the offset where
 * the token itself begins. parseToken reads a marker, then quoted text, one word, or free text
 * that runs until matchUrl, parseComment or a nested parseToken finds the next span. A first
 * argument of 0 lets parseToken accept a marker at index 0; otherwise a token or comment is only
 * found after whitespace.
 */
package app.qualedex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class QualeDexParser {
	public static final Pattern whitespace = Pattern.compile("^\\s++");
	/**
	 * Takes every character up to the first whitespace, so punctuation stays part of the word.
	 */
	public static final Pattern firstWord = Pattern.compile("^[^\\s]++");
	/**
	 * Group 1 is an optional single non-word character before the URL. Group 2 is a scheme
	 * followed by '://' and everything up to whitespace, '<', '>' or a double quote. Group 3 is an
	 * optional closing double quote.
	 */
	public static final Pattern urlPattern = Pattern.compile("^(\\W?)([\\w\\.+-]++://[^\\s<>\"]++)(\"?)");
	public static final Pattern commentPattern = Pattern.compile("^(\\s++)//(.*+)");

	/**
	 * Returns null when aCharAscii is 0, or negative but not -1. Example: "  // call back" gives
	 * start 14 (the whole match), end 2 (the width of the whitespace before the slashes) and text
	 * " call back".
	 */
	public static CommentSpec parseComment(final int aCharAscii, final String aString) {
		if ( aCharAscii == -1 || aCharAscii > 0 ) {
			final Matcher matcher = QualeDexParser.commentPattern.matcher(aString);
			if ( matcher.lookingAt() ) {
				return new CommentSpec( matcher.end(), matcher.group(1).length(), matcher.group(2) );
			}
		}
		return null;
	}

	public static PrefixSpec parseToken(final int aCharAscii, final String aString) {
		boolean possibleToken = aCharAscii  ==  0; // first char in string
		int offset_0 = 0;
		final TokenSpec leadingSpace =  QualeDexParser.matchSpace(aString);
		if ( leadingSpace != null ) { // skip leading whitespace
			possibleToken = true;
			offset_0 = leadingSpace.start;
		}
		
		// offset_0 is 0 or the width of the leading whitespace, and the marker must sit exactly
		// there.
		if ( possibleToken && offset_0 < aString.length() ) {
			char charAt = aString.charAt( offset_0 );
			if    /* cheap test: determine if the first char warrants a more expensive word match */
			( 
				"^~*=#@!+".indexOf(charAt) >= 0
				||  charAt == '☁'  ||  charAt == '☀'
			) {
				final char marker     =  aString.charAt( offset_0 );
				final int textStart   =  offset_0 + 1;
				final String rest     =  aString.substring( textStart );

				/* marker followed by nothing or by whitespace */
				if ( rest.length() == 0 || QualeDexParser.matchSpace(rest) != null ) {
					// start counts only the whitespace and the marker, so any space after the
					// marker is left for the caller.
					return new PrefixSpec( textStart, offset_0, marker, "", false, false );
				}
				
				final TextSpec quotedSpec;  /* quoted text right after the marker */
				quotedSpec  = parseQuoted(rest);
				// Quoted text is tried before word parsing. start adds everything parseQuoted
				// consumed, the closing quote included, and this is the only path that sets
				// hasDate.
				if ( quotedSpec != null ) return new PrefixSpec( textStart + quotedSpec.start, offset_0, marker, quotedSpec.text, true, false );
				
				final TextSpec firstWord;  /* 1st subsequent word */
				final Matcher matcher_ = QualeDexParser.firstWord.matcher(rest);
				if ( matcher_.lookingAt() ) {
					firstWord = new TextSpec( matcher_.end(), 0, matcher_.group() );
				}
				else firstWord = null;

				final RepeatSpec wordSpec;

				// '*' with a recurrence word, '@' with digits and '!' with any word stop after
				// that word and set repeating; every other case goes on to collect free text.
				if ( firstWord != null ) {
					final int wordEnd = firstWord.start;
					final String word = firstWord.text;
					/* these values end after the first word */
					if ( marker == '*' && word.matches("^(daily|weekly|biweekly|fortnightly|monthly|yearly)$") ) {
						wordSpec = new RepeatSpec( wordEnd, word, true );
					}
					else if ( marker == '@' && word.matches("^\\d++$") ) {
						wordSpec = new RepeatSpec( wordEnd, word, true );
					}
					else if ( marker == '!' ) {
						wordSpec = new RepeatSpec( wordEnd, word, true );
					}
					else {
						String remaining = rest.substring( wordEnd );
						/* plain text up to the next URL, comment or token */
						final StringBuilder sb2 = new StringBuilder();
						// Each pass tries to start a new span at the current position; if none
						// starts, one character moves into the text. The nested parseToken gets
						// -1, so only a marker that follows whitespace ends the text.
						while ( remaining.length() > 0 ) {
							TokenSpec next = QualeDexParser.matchUrl(remaining);
							if ( next == null )  next = parseComment(-1, remaining);
							if ( next == null )  next = parseToken(-1, remaining);
							if ( next == null ) {
								sb2.append( remaining.charAt(0) );
								remaining = remaining.substring(1);
								continue;
							}
							// a bare '@' is kept as text of a '^' or '~' value
							if ( ( marker == '^' || marker == '~' ) && next.getClass() == PrefixSpec.class ) {
								final PrefixSpec nextToken = (PrefixSpec) next;
								if ( nextToken.marker == '@' && nextToken.text.length() == 0 ) {
									sb2.append( remaining.charAt(0) );
									remaining = remaining.substring(1);
									continue;
								}
							}
							break;
						}
						final TextSpec remainder = new TextSpec( sb2.length(), 0, sb2.toString() );
						// Measured from textStart: the word length plus every collected character.
						final int offset_1 = wordEnd + remainder.start;
						final String firstWord_1 = word + remainder.text;
						wordSpec = new RepeatSpec( offset_1, firstWord_1, false );
					}
				}
				else wordSpec = null;
				if ( wordSpec != null ) {
					// Turns the count consumed after the marker into a count from the start of
					// aString.
					final int offset_2 =  textStart + wordSpec.start;
					final boolean repeating = wordSpec.repeating;
					final String description2 = wordSpec.text;
					return new PrefixSpec( offset_2, offset_0, marker, description2, false, repeating );

				}
			}
		}

		// Null when aCharAscii is nonzero and there is no leading whitespace, when the string is
		// empty or all whitespace, or when the first non-space character isn't a marker.
		return null;
	}

	public static UrlSpec matchUrl(final String aString) {
		final Matcher matcher = QualeDexParser.urlPattern.matcher(aString);

		if (matcher.lookingAt()) {
			final boolean quoted;
			final String leading = matcher.group(1);
			final String trailing = matcher.group(3);
			if (leading.equals("\"")  &&  trailing.equals("\"")) quoted = true;
			else quoted = false;
			
			final String payload = ! quoted && leading.trim().length() > 0? leading : "";
			
			final String url =  matcher.group(2);
			return new UrlSpec( matcher.end(), quoted? 0 : leading.length(), url, quoted, payload );
		}
		else return null;
	}


	/**
	 * Reads text that starts with a quote character. A doubled quote stands for one quote,
	 * a single quote closes the text.
	 * @return  the text and the count of consumed characters; null if the string doesn't start with a quote
	 */
	private static TextSpec parseQuoted(final String aString) {
		if ( aString.length() == 0 || ! app.filter.SearchQuery.isQuote( aString.charAt(0) ) ) return null;

		final StringBuilder sb;
		sb = new StringBuilder();
		
		boolean gotQuote = false;
		boolean closed = false;
		
		int i0 = 0;
		int offset0 = 1;
		
		// offset0 starts at 1 for the opening quote. A quote followed by any other character
		// closes the text, and that following character isn't counted. If isQuote accepts the
		// apostrophe, "'ab''c' x" gives text "ab'c" and count 7. Without a closing quote, the
		// whole rest of the string becomes the text.
		while ( ++i0 < aString.length() && ! closed ) {
			/* get current character */
			final char charAt = aString.charAt(i0);

			if (gotQuote) {
				gotQuote = false;
				if ( app.filter.SearchQuery.isQuote(charAt) ) { // doubled quote
					sb.append( charAt );
					offset0++;
				}
				else {
					// closing quote was followed by another character
					closed = true;
				}
				continue;
			}
			if ( app.filter.SearchQuery.isQuote(charAt) ) {
				gotQuote = true;
			}
			else sb.append( charAt );
			offset0++;
		}

		return new TextSpec(offset0, 0, sb.toString());
	}

	/**
	 * start is the width of the leading whitespace and end is 0; returns null when the string is
	 * empty or starts with anything else.
	 */
	public static TokenSpec matchSpace( final String aString) {
		final Matcher matcher = QualeDexParser.whitespace.matcher(aString);
		
		if (matcher.lookingAt()) {
			return new TokenSpec( matcher.end(), 0, "" );
		}
		else return null;
	}
}
