// The language service process the IDE starts: node js-language-service.js -id=<session> [options].
// It prints "<session> ready", reads the IDE's state (one JSON line) and answers {"success": true, ...} once the
// TypeScript server named in the state (serverFolderPath: its lib folder or tsserver.js) runs. Each later line is a
// request {"command", "arguments", "id", "seq"}: it is handed to tsserver with the same seq; tsserver's answers are
// printed as one JSON line each, a response under the seq of its request, an event as it is. The IDE's own "ideCompile"
// is answered here from tsserver's emit output (written to disk) and the file's diagnostics.
'use strict';
const fs = require('fs');
const path = require('path');
const readline = require('readline');
const childProcess = require('child_process');

const sessionId = (process.argv.find(arg => arg.startsWith('-id=')) || '-id=').substring(4);
let server = null;
// requests of this script to tsserver, by seq, waiting for their answer
const ownRequests = new Map();
let ownSeq = 1000000000;

function print(object) {
  process.stdout.write(JSON.stringify(object) + '\n');
}

function startServer(state) {
  let serverPath = state.serverFolderPath;
  if (!serverPath) throw new Error('No TypeScript server path in the state');
  if (fs.existsSync(serverPath) && fs.statSync(serverPath).isDirectory()) serverPath = path.join(serverPath, 'tsserver.js');
  if (!fs.existsSync(serverPath)) throw new Error('Cannot find TypeScript server: ' + serverPath);
  const packageJson = path.join(path.dirname(serverPath), '..', 'package.json');
  const version = fs.existsSync(packageJson) ? JSON.parse(fs.readFileSync(packageJson, 'utf8')).version : undefined;
  const args = [serverPath, '--disableAutomaticTypingAcquisition'];
  // the folder and prefix of the files by which the IDE cancels a request (its seq follows the prefix)
  const pipe = process.argv.indexOf('--cancellationPipeName');
  if (pipe > 0) args.push('--cancellationPipeName', process.argv[pipe + 1]);
  if (state.isUseSingleInferredProject) args.push('--useSingleInferredProject');
  // the plugins the IDE names, and where tsserver looks for them
  for (const option of ['--globalPlugins', '--pluginProbeLocations']) {
    const at = process.argv.indexOf(option);
    if (at >= 0 && at + 1 < process.argv.length) args.push(option, process.argv[at + 1]);
  }
  server = childProcess.spawn(process.execPath, args, {stdio: ['pipe', 'pipe', 'inherit']});
  server.on('exit', code => process.exit(code === null ? 1 : code));
  readServerMessages(server.stdout);
  return version;
}

// tsserver writes "Content-Length: <n>\r\n\r\n<json>" blocks
function readServerMessages(stream) {
  let buffer = Buffer.alloc(0);
  stream.on('data', chunk => {
    buffer = Buffer.concat([buffer, chunk]);
    for (;;) {
      const headerEnd = buffer.indexOf('\r\n\r\n');
      if (headerEnd < 0) return;
      const length = parseInt(/Content-Length: (\d+)/.exec(buffer.subarray(0, headerEnd).toString())[1], 10);
      if (buffer.length < headerEnd + 4 + length) return;
      const message = JSON.parse(buffer.subarray(headerEnd + 4, headerEnd + 4 + length).toString('utf8'));
      buffer = buffer.subarray(headerEnd + 4 + length);
      if (message.type === 'response' && ownRequests.has(message.request_seq)) {
        ownRequests.get(message.request_seq)(message);
        ownRequests.delete(message.request_seq);
        continue;
      }
      if (message.type === 'response') {
        message.seq = message.request_seq;
      }
      else {
        delete message.seq;
      }
      print(message);
    }
  });
}

function ask(command, args) {
  return new Promise(resolve => {
    const seq = ++ownSeq;
    ownRequests.set(seq, resolve);
    server.stdin.write(JSON.stringify({seq: seq, type: 'request', command: command, arguments: args}) + '\n');
  });
}

// compiles one file of its project: writes what tsserver emits for it, answers the written files and its errors
async function compile(request) {
  const args = request.arguments || {};
  const file = args.file;
  const answer = {seq: request.seq, type: 'response', command: request.command, request_seq: request.seq, success: true};
  const emit = await ask('emit-output', {file: file, projectFileName: args.projectFileName, richResponse: true});
  if (!emit.success) {
    print(Object.assign(answer, {success: false, message: emit.message}));
    return;
  }
  const generatedFiles = [];
  for (const output of emit.body.outputFiles || []) {
    fs.mkdirSync(path.dirname(output.name), {recursive: true});
    fs.writeFileSync(output.name, output.text);
    generatedFiles.push(output.name);
  }
  const diagnostics = [];
  for (const command of ['syntacticDiagnosticsSync', 'semanticDiagnosticsSync']) {
    const result = await ask(command, {file: file, projectFileName: args.projectFileName});
    if (result.success) diagnostics.push(...result.body);
  }
  answer.body = {generatedFiles: generatedFiles, processedFiles: [file], diagnostics: [{file: file, diagnostics: diagnostics}]};
  print(answer);
}

function handleRequest(request) {
  if (request.command === 'ideCompile') {
    compile(request);
    return;
  }
  // empty arguments go as none: tsserver reads {} as naming no project (getSupportedCodeFixes would fail)
  if (request.arguments && Object.keys(request.arguments).length === 0) delete request.arguments;
  const message = {seq: request.seq, type: 'request', command: request.command, arguments: request.arguments};
  server.stdin.write(JSON.stringify(message) + '\n');
}

const input = readline.createInterface({input: process.stdin, terminal: false});
let initialized = false;
input.on('line', line => {
  if (!line.trim()) return;
  if (!initialized) {
    initialized = true;
    try {
      const version = startServer(JSON.parse(line));
      print({success: true, message: {version: version}});
    }
    catch (e) {
      print({success: false, error: String(e.message || e), stack: String(e.stack || '')});
    }
    return;
  }
  try {
    handleRequest(JSON.parse(line));
  }
  catch (e) {
    process.stderr.write('Cannot handle request: ' + e + '\n');
  }
});
input.on('close', () => {
  if (server) server.kill();
  process.exit(0);
});

process.stdout.write(sessionId + ' ready\n');
