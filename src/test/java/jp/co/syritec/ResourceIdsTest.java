/*
 * Checks that each id in the committed R class equals the one aapt wrote to target/aapt/R.java.
 * For each nested class it takes the text from "class Name {" to the first '}', finds "field=0x…;"
 * there and compares the hex value with the field.
 */
package jp.co.syritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ResourceIdsTest {

	@Test
	public void idsThatAaptAssignsEqualTheCommittedR() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt/R.java")), StandardCharsets.UTF_8);
		int count = 0;
		for (Class<?> type : R.class.getClasses()) {
			String body = generated.substring(generated.indexOf("class " + type.getSimpleName() + " {"));
			body = body.substring(0, body.indexOf('}'));
			for (Field field : type.getFields()) {
				Matcher m = Pattern.compile("\\b" + field.getName() + "=0x([0-9a-f]+);").matcher(body);
				assertTrue(type.getSimpleName() + "." + field.getName(), m.find());
				assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), Integer.parseInt(m.group(1), 16));
				count++;
			}
		}
		// Splitting on "=0x" gives one more piece than there are ids, so after the -1 an id in the
		// generated file that R lacks makes the counts differ.
		assertEquals(generated.split("=0x").length - 1, count);
	}
}
