// Stand-in for a framework's LSP server package (node <this> --stdio): runs the TypeScript of the "typescript.tsdk" the
// client's initialization options name over the documents the client opens; publishes their diagnostics and answers
// hover with the quick info, in markdown.
'use strict';
const path = require('path');
let ts = null;
const documents = new Map(); // uri -> {text, version}

function send(message) {
  const body = Buffer.from(JSON.stringify(Object.assign({jsonrpc: '2.0'}, message)), 'utf8');
  process.stdout.write('Content-Length: ' + body.length + '\r\n\r\n');
  process.stdout.write(body);
}

// a document of another language (a framework's file) is checked as a TypeScript file of its name + .ts
const fileOf = uri => { const file = decodeURIComponent(new URL(uri).pathname); return /\.[cm]?[jt]sx?$/.test(file) ? file : file + '.ts'; };
// the compiler options of the tsconfig.json that applies to a file (the nearest one up from its folder), else strict checks
const optionsOf = file => {
  const config = ts.findConfigFile(path.dirname(file), ts.sys.fileExists);
  if (!config) return {strict: true, allowJs: true, noEmit: true};
  const json = ts.readConfigFile(config, ts.sys.readFile).config || {};
  return Object.assign(ts.parseJsonConfigFileContent(json, ts.sys, path.dirname(config)).options, {noEmit: true});
};
const service = file => ts.createLanguageService({
  getCompilationSettings: () => optionsOf(file),
  getScriptFileNames: () => [...documents.keys()].map(fileOf),
  getScriptVersion: file => String(([...documents].find(([uri]) => fileOf(uri) === file) || [, {version: 0}])[1].version),
  getScriptSnapshot: file => {
    const open = [...documents].find(([uri]) => fileOf(uri) === file);
    const text = open ? open[1].text : ts.sys.readFile(file);
    return text === undefined ? undefined : ts.ScriptSnapshot.fromString(text);
  },
  getCurrentDirectory: () => process.cwd(),
  getDefaultLibFileName: options => ts.getDefaultLibFilePath(options),
  fileExists: ts.sys.fileExists, readFile: ts.sys.readFile, readDirectory: ts.sys.readDirectory,
});

function publish(uri) {
  const file = fileOf(uri), ls = service(file), source = ls.getProgram().getSourceFile(file);
  const diagnostics = ls.getSyntacticDiagnostics(file).concat(ls.getSemanticDiagnostics(file)).map(d => ({
    range: {start: position(source, d.start), end: position(source, d.start + d.length)},
    severity: d.category === ts.DiagnosticCategory.Error ? 1 : 2, code: d.code, source: 'ts',
    message: ts.flattenDiagnosticMessageText(d.messageText, '\n'),
  }));
  send({method: 'textDocument/publishDiagnostics', params: {uri, diagnostics}});
}

const position = (source, offset) => { const p = source.getLineAndCharacterOfPosition(offset); return {line: p.line, character: p.character}; };

function handle(message) {
  const params = message.params || {};
  switch (message.method) {
    case 'initialize':
      ts = require(path.join(params.initializationOptions.typescript.tsdk, 'typescript.js'));
      return {capabilities: {textDocumentSync: 1, hoverProvider: true}, serverInfo: {name: 'typescript-lsp-server', version: ts.version}};
    case 'textDocument/didOpen':
    case 'textDocument/didChange': {
      const document = params.textDocument;
      documents.set(document.uri, {text: document.text !== undefined ? document.text : params.contentChanges[0].text, version: document.version});
      return publish(document.uri);
    }
    case 'textDocument/hover': {
      const file = fileOf(params.textDocument.uri), ls = service(file);
      const offset = ls.getProgram().getSourceFile(file).getPositionOfLineAndCharacter(params.position.line, params.position.character);
      const info = ls.getQuickInfoAtPosition(file, offset);
      if (!info) return null;
      const docs = ts.displayPartsToString(info.documentation);
      return {contents: {kind: 'markdown', value: '```typescript\n' + ts.displayPartsToString(info.displayParts) + '\n```' + (docs ? '\n' + docs : '')}};
    }
    case 'shutdown': return null;
    case 'exit': return process.exit(0);
  }
  if (message.id !== undefined) throw Object.assign(new Error('Unhandled method ' + message.method), {code: -32601});
}

let buffer = Buffer.alloc(0);
process.stdin.on('data', chunk => {
  buffer = Buffer.concat([buffer, chunk]);
  for (;;) {
    const headerEnd = buffer.indexOf('\r\n\r\n');
    if (headerEnd < 0) return;
    const length = parseInt(/Content-Length: (\d+)/i.exec(buffer.subarray(0, headerEnd).toString())[1], 10);
    if (buffer.length < headerEnd + 4 + length) return;
    const message = JSON.parse(buffer.subarray(headerEnd + 4, headerEnd + 4 + length).toString('utf8'));
    buffer = buffer.subarray(headerEnd + 4 + length);
    try {
      const result = handle(message);
      if (message.id !== undefined && message.method) send({id: message.id, result: result === undefined ? null : result});
    }
    catch (e) {
      if (message.id !== undefined) send({id: message.id, error: {code: e.code || -32603, message: String(e.message || e)}});
    }
  }
});
