package com.evvilio.util.common;

import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.StanfordCoreNLP;
import edu.stanford.nlp.util.CoreMap;

import java.util.List;
import java.util.Properties;

/**
 * Lemmatizes words with a single CoreNLP pipeline built once for the class. Results are cached in
 * a SortMap.
 */
public class StanfordNLP {

	static StanfordCoreNLP pipeline;
	
	static SortMap<String, String> sortMap;
	
	static {
		// Create StanfordCoreNLP object properties, with POS tagging
		// (required for lemmatization), and lemmatization
		Properties props = new Properties();
		props.put("annotators", "tokenize,ssplit,pos, lemma");

		/*
		 * This is a pipeline that takes in a string and returns various analyzed linguistic forms.
		 * 
		 * The String is tokenized via a tokenizer (such as PTBTokenizerAnnotator), and then other
		 * sequence model style annotation can be used to add things like lemmas, POS tags, and named
		 * entities. These are returned as a list of CoreLabels. Other analysis components build and store
		 * parse trees, dependency graphs, etc.
		 * 
		 * This class is designed to apply multiple Annotators to an Annotation. The idea is that you first
		 * build up the pipeline by adding Annotators, and then you take the objects you wish to annotate
		 * and pass them in and get in return a fully annotated object.
		 * 
		 * StanfordCoreNLP loads a lot of models, so you probably only want to do this once per execution.
		 */
		pipeline = new StanfordCoreNLP(props);
		
		sortMap=new SortMap<String, String>();
	}

	public static String getNormalizedWord(String word) {
		// Cache hit: the pipeline is not run again.
		String r = sortMap.get(word);
		if (r != null) {
			return r;
		} else {
			// create an empty Annotation just with the given text
			Annotation document = new Annotation(word);

			// run all Annotators on this text
			pipeline.annotate(document);

			// these are all the sentences in this document
			// a CoreMap is essentially a Map that uses class objects as keys and has values with custom types
			List<CoreMap> sentences = document.get(CoreAnnotations.SentencesAnnotation.class);

			if (sentences != null && sentences.size() > 0) {
				for (CoreMap sentence : sentences) {
					// traversing the words in the current sentence
					// a CoreLabel is a CoreMap with additional token-specific methods
					List<CoreLabel> tokens = sentence.get(CoreAnnotations.TokensAnnotation.class);
					if (tokens != null && tokens.size() > 0) {
						for (CoreLabel token : tokens) {
							// this is the text of the token
							String text = token.get(CoreAnnotations.TextAnnotation.class);
							// this is the Lemma tag of the token
							String lemma = token.get(CoreAnnotations.LemmaAnnotation.class);

							// Caches every token in the input, not only the requested word. The
							// lookup below uses the whole input, so input that splits into several
							// tokens can return null.
							sortMap.put(text, lemma);

							System.out.println(text + "," + lemma);
						}
					}
				}
			}
			return sortMap.get(word);
		}
	}

}
